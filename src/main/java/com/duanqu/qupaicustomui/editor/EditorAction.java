package com.duanqu.qupaicustomui.editor;

import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.project.UIEditorPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions handed to the editor as Uris (e.g. by the music pages, as their result). An action that
 * arrives while the editor is paused runs when it resumes.
 */
public class EditorAction {

    /**
     * Of these methods, execute calls only doUseAsset and doScrollTo.
     */
    public interface Executor {
        void doSwitchPage(UIEditorPage page);

        void doScrollTo(AssetID assetID);

        void doUseAsset(int type, int id, boolean label);

        void doDownload(int type, int id);

        void doStartDubbing(boolean startDubbing);

        void doScrollToGroup(int type, int id);
    }

    private static final String SCHEME = "editor";
    private static final String ACTION_USE = "use";
    private static final int TYPE_MUSIC = 3;

    private final Executor executor;
    private final List<Uri> pending = new ArrayList<>();
    private boolean resumed;

    public EditorAction(Executor executor) {
        this.executor = executor;
    }

    /** The action that applies the music resource id and shows it in the music list. */
    public static Uri useMusic(long id) {
        return new Uri.Builder().scheme(SCHEME).authority(ACTION_USE)
                .appendQueryParameter("type", String.valueOf(TYPE_MUSIC))
                .appendQueryParameter("id", String.valueOf(id))
                .appendQueryParameter("label", "true")
                .build();
    }

    public void onResume() {
        resumed = true;
        // The queue is copied and cleared before the actions run, so each waiting action runs
        // once, in the order it arrived.
        List<Uri> actions = new ArrayList<>(pending);
        pending.clear();
        for (Uri action : actions) {
            execute(action);
        }
    }

    public void onPause() {
        resumed = false;
    }

    public void executeAction(Uri action) {
        if (resumed) {
            execute(action);
        } else {
            pending.add(action);
        }
    }

    private void execute(Uri action) {
        // Any other scheme or authority is logged and dropped.
        if (!SCHEME.equals(action.getScheme()) || !ACTION_USE.equals(action.getAuthority())) {
            Log.w("EditorAction", "unknown action " + action);
            return;
        }
        try {
            // A missing or non-numeric type or id, or an id beyond the int range even though
            // useMusic takes a long, throws NumberFormatException and the action is dropped. A
            // missing label reads as false.
            int type = Integer.parseInt(action.getQueryParameter("type"));
            int id = Integer.parseInt(action.getQueryParameter("id"));
            boolean label = Boolean.parseBoolean(action.getQueryParameter("label"));
            executor.doUseAsset(type, id, label);
            executor.doScrollTo(new AssetID(type, id));
        } catch (NumberFormatException e) {
            Log.w("EditorAction", "bad action " + action);
        }
    }
}
