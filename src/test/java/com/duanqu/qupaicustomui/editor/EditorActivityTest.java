/*
 * Exercises EditorActivity through its tabs, lists, preview and next/back buttons, and provides
 * helpers that other tests reuse. open writes a small clip file, adds it to a project and builds
 * the editor from the intent QuPaiSdkUtils.openEditor starts. next taps next and reads back the
 * project passed to RenderProgressActivity. Rows of the horizontal effect lists are reached by
 * laying each list out very wide. Downloads are checked through DownloadManager's cache, and every
 * wait goes through AppTestRunner.await, which runs the main looper until a condition holds.
 */
package com.duanqu.qupaicustomui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.effect.EditorService;
import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.dao.local.database.DBHelper;
import com.duanqu.qupaicustomui.editor.custom.JsonCacheFactory;
import com.duanqu.qupaicustomui.editor.custom.mxdownload.DownloadManager;
import com.duanqu.qupaicustomui.editor.custom.mxdownload.DownloadState;
import com.duanqu.qupaicustomui.editor.music.activity.SelectNetMusicActivity;
import com.duanqu.qupaicustomui.render.RenderProgressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class EditorActivityTest {

    /** The editor on a 6 s video, as the recorder (fromRecord) or the trimmer opens it. */
    public static EditorActivity open(boolean fromRecord) throws Exception {
        // The flag is static and set before the editor opens; the runner's per-test reset of
        // QuPaiSdkUtils's statics clears it again.
        QuPaiSdkUtils.isFromRecord = fromRecord;
        return open(new Project(), 6000);
    }

    /** The editor on the project with a video of `ms` added. */
    public static EditorActivity open(Project project, int ms) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        File clip = new File(from.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // The file holds 3000 zero bytes; the project records only its path and the range 0 to
            // ms.
            out.write(new byte[3000]);
        }
        project.addClip(clip.getPath(), 0, ms);
        // openEditor must report success, and the intent it started from the plain activity is
        // what builds the editor.
        assertTrue(QuPaiSdkUtils.openEditor(from, project));
        return Robolectric.buildActivity(EditorActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static UIEditorPage mode(EditorActivity page) {
        // The mode is read from the activity's private editorService, so the tests check the
        // render side and not only the tab highlight.
        EditorService service = ReflectionHelpers.getField(page, "editorService");
        return service.getRenderEditService().getActiveRenderMode();
    }

    /** The project the editor's next saved and hands to the render. */
    private static Project next(EditorActivity page) {
        page.findViewById(R.id.btn_next).performClick();
        Intent render = shadowOf(page).getNextStartedActivity();
        assertEquals(RenderProgressActivity.class.getName(), render.getComponent().getClassName());
        return ProjectUtil.readProject(new File(render.getData().getPath()), new JSONSupportImpl());
    }

    /** The list laid out wide enough for all its rows: the row at position i. */
    private static View row(RecyclerView list, int i) {
        // A 100000 px exact width gives room for every row, so findViewHolderForAdapterPosition
        // finds a holder for each loaded position; it gives null for a position not laid out, and
        // .itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100000, 200);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.diy_text)).getText().toString();
    }

    /** A tap, a moment after the one before. */
    private static void tap(View v) {
        // Runs 600 ms of the main looper first, so successive taps are that far apart on the app's
        // clock and any delayed work from the last tap has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
    }

    private static boolean downloaded(String pack) {
        // A package counts as downloaded when DownloadManager's cached entry for its zip URL is
        // FINISHED; for example, animation_202 maps to .../files/decorate/animation_202.zip.
        DownloadState s = DownloadManager.getInstance().getDownloadInfoFromeCache("https://api.example/files/decorate/" + pack + ".zip").getState();
        return s == DownloadState.FINISHED;
    }

    @Test
    public void tabsSwitchListsAndModeThePreviewPlaysAndPausesNextSavesAndRendersBackLeaves() throws Exception {
        EditorActivity page = open(false);
        int[] lists = {R.id.effect_list_caption, R.id.effect_list_audio_mix, R.id.effect_list_overlay, R.id.effect_list_filter};
        int[] tabs = {R.id.tab_effect_caption, R.id.tab_effect_audio_mix, R.id.tab_effect_diy_animation, R.id.tab_effect_filter};
        UIEditorPage[] modes = {UIEditorPage.OVERLAY_TEXT, UIEditorPage.AUDIO_MIX, UIEditorPage.OVERLAY_DECORATE, UIEditorPage.FILTER_EFFECT};
        // Tabs 0 to 3, then 0 and 1 again. After each click, only the matching list is visible,
        // only its tab is activated, and the render mode is the matching one, so switching back is
        // checked as well.
        for (int t : new int[]{0, 1, 2, 3, 0, 1}) {
            page.findViewById(tabs[t]).performClick();
            assertEquals(modes[t], mode(page));
            for (int i = 0; i < 4; i++) {
                assertEquals(i == t ? View.VISIBLE : View.GONE, page.findViewById(lists[i]).getVisibility());
                assertEquals(i == t, page.findViewById(tabs[i]).isActivated());
            }
        }
        View preview = page.findViewById(R.id.preview);
        // The preview toggles on each click: not activated at first, activated after one click,
        // then not activated again.
        for (boolean paused : new boolean[]{false, true, false}) {
            assertEquals(paused, preview.isActivated());
            preview.performClick();
        }

        page.findViewById(R.id.tab_effect_filter).performClick();
        row((RecyclerView) page.findViewById(R.id.effect_list_filter), 2).performClick();
        // The project saved by next has effect 4 set to 2, the filter row that was clicked.
        assertEquals(Integer.valueOf(2), next(page).getEffect(4));
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
        // Back finishes the editor without starting any other activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void listsPageFromAssetsThenServerAPackageIsDownloadedCheckedUnzippedAppliedAndAStickerDragsAndEndsEditingAfter3s() throws Exception {
        EditorActivity page = open(false);
        String fonts = "https://api.example/tool.php?do=Decorate.Tools&classify=font&page=";
        RecyclerView captions = (RecyclerView) page.findViewById(R.id.effect_list_caption);
        // The caption list first holds 12 items; at this point getJson gives an empty string for
        // the first server page.
        assertTrue(AppTestRunner.await(() -> captions.getAdapter().getItemCount() == 12));
        assertEquals("", JsonCacheFactory.getJson(page, fonts + "1&num=10"));
        // Waits until part 0 of the editor session has stopped refreshing; the scroll to the end
        // then loads page 2, which takes the list from 12 rows to 13.
        assertTrue(AppTestRunner.await(() -> !ReflectionHelpers.<Boolean>getField(ReflectionHelpers.<EditorSession>getField(page, "_EditorSession").getPart(0), "isRefreshing")));
        captions.scrollBy(100000, 0);
        assertTrue(AppTestRunner.await(() -> captions.getAdapter().getItemCount() == 13));
        assertEquals("圆体", title(captions, 1));
        assertEquals("阴影", title(captions, 12));
        // After loading, page 2 of the fonts is in the JSON cache, with pid 112 in it.
        assertTrue(JsonCacheFactory.getJson(page, fonts + "2&num=10").contains("\"pid\":112"));
        ImageView icon = (ImageView) row(captions, 1).findViewById(R.id.diy_icon);
        assertTrue(AppTestRunner.await(() -> icon.getDrawable() != null));

        page.findViewById(R.id.tab_effect_diy_animation).performClick();
        RecyclerView stickers = (RecyclerView) page.findViewById(R.id.effect_list_overlay);
        assertTrue(AppTestRunner.await(() -> stickers.getAdapter().getItemCount() == 11));
        ViewGroup overlays = (ViewGroup) page.findViewById(R.id.dynamic_overlay_layout);
        // The sticker's zip goes under the app's external Downloads folder, on the storage the
        // runner empties before each test.
        File zip = new File(page.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "package_202.zip");
        // The first tap only downloads the package; no overlay is added.
        tap(row(stickers, 1));
        assertTrue(AppTestRunner.await(() -> downloaded("animation_202")));
        assertEquals(0, overlays.getChildCount());
        // Appending a byte makes the saved zip differ from the server's copy. The next tap must
        // not apply it; instead the package is downloaded again, and the file ends up the size of
        // the server's file.
        Files.write(zip.toPath(), new byte[]{1}, StandardOpenOption.APPEND);
        tap(row(stickers, 1));
        assertEquals(0, overlays.getChildCount());
        assertTrue(AppTestRunner.await(() -> downloaded("animation_202")));
        assertEquals(Files.size(Paths.get("stubs/server/files/decorate/animation_202.zip")), zip.length());
        // The third tap, with a matching zip, unzips it under qupai_resources/Shop_DIY_202, and
        // after 100 ms of looper time the sticker is the first overlay.
        tap(row(stickers, 1));
        assertTrue(new File(page.getExternalFilesDir(null), "qupai_resources/Shop_DIY_202/frame_0.png").isFile());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup edit = (ViewGroup) overlays.getChildAt(0);
        View sticker = edit.getChildAt(0);
        assertTrue(sticker instanceof ImageView);
        float x = sticker.getLeft() + sticker.getWidth() / 2f;
        float y = sticker.getTop() + sticker.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The drag starts at the sticker's centre and ends 40 px right and 30 px down, and the
        // sticker's translation must equal that offset.
        edit.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + 40, y + 30, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + 40, y + 30, 0));
        assertEquals(40f, sticker.getTranslationX(), 0.01);
        assertEquals(30f, sticker.getTranslationY(), 0.01);
        // The sticker keeps its editing background until 3 s after the touch: it is still set at
        // 2.9 s and gone 200 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNotNull(sticker.getBackground());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(sticker.getBackground());

        page.findViewById(R.id.tab_effect_caption).performClick();
        // Caption row 2: the first tap downloads font_102 and the second opens a dialog whose
        // custom view holds an EditText. OK adds a text overlay, the second child, showing the
        // typed text.
        tap(row(captions, 2));
        assertTrue(AppTestRunner.await(() -> downloaded("font_102")));
        tap(row(captions, 2));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.findViewById(android.R.id.custom)).getChildAt(0)).setText("你好");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", ((TextView) ((ViewGroup) overlays.getChildAt(1)).getChildAt(0)).getText().toString());
    }

    @Test
    public void anActionSwitchingPagesChecksThePagesTab() throws Exception {
        EditorActivity page = open(false);
        // The private action executor switches pages directly, and the matching tab must become
        // activated just as a click would make it.
        EditorAction.Executor actions = ReflectionHelpers.getField(page, "_ActionExecutor");
        actions.doSwitchPage(UIEditorPage.AUDIO_MIX);
        assertTrue(page.findViewById(R.id.tab_effect_audio_mix).isActivated());
        actions.doSwitchPage(UIEditorPage.FILTER_EFFECT);
        assertTrue(page.findViewById(R.id.tab_effect_filter).isActivated());
    }

    @Test
    public void withoutExternalStorageTheStickersStillList() throws Exception {
        // External storage is reported as unknown, and the sticker list must still reach its 11
        // items.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        EditorActivity page = open(false);
        page.findViewById(R.id.tab_effect_diy_animation).performClick();
        RecyclerView stickers = (RecyclerView) page.findViewById(R.id.effect_list_overlay);
        assertTrue(AppTestRunner.await(() -> stickers.getAdapter().getItemCount() == 11));
    }

    @Test
    public void aSongCutForTheVideoIsAppliedAndTheMusicListScrollsToIt() throws Exception {
        // Ten songs of type 3, ids 301 to 310, are stored before the editor opens; the music list
        // then holds 12 rows, with 310, the last one stored, at position 11.
        for (int i = 1; i <= 10; i++) {
            VideoEditResources song = new VideoEditResources();
            song.id = 300 + i;
            song.type = 3;
            song.name = "歌" + i;
            new DBHelper<VideoEditResources>(RuntimeEnvironment.getApplication()).create(song);
        }
        EditorActivity page = open(false);
        page.findViewById(R.id.tab_effect_audio_mix).performClick();
        RecyclerView songs = (RecyclerView) page.findViewById(R.id.effect_list_audio_mix);
        LinearLayoutManager layout = (LinearLayoutManager) songs.getLayoutManager();
        assertEquals(12, songs.getAdapter().getItemCount());
        // After 100 ms of looper time the rows are laid out, and row 1 opens the online music
        // page; position 11 is not yet visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent music = shadowOf(page).getNextStartedActivity();
        assertEquals(SelectNetMusicActivity.class.getName(), music.getComponent().getClassName());
        assertTrue(layout.findLastVisibleItemPosition() < 11);

        // The result carries useMusic(310). After a second of looper time the list has scrolled so
        // that position 11 is the last visible row, the weight control shows, and the saved
        // project has effect 3 set to 310.
        shadowOf(page).receiveResult(music, Activity.RESULT_OK, new Intent().setData(EditorAction.useMusic(310)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(11, layout.findLastVisibleItemPosition());
        assertEquals(View.VISIBLE, page.findViewById(R.id.audio_mix_weight_control).getVisibility());
        assertEquals(Integer.valueOf(310), next(page).getEffect(3));
    }
}
