// Stand-in for the video SDK's EditorService (not served): the editor engine of one project file.
// It holds the project, the player, the render mode, the effect services and the timeline, tells
// its OnRenderChangeListeners of changes and saves the project back to its file.
package com.duanqu.qupai.effect;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.UIMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditorService {

    private final Activity activity;
    private final VideoSessionClient client;
    private final EditorUIConfig config;
    private final File projectFile;
    private final Project project;
    private final boolean projectReady;
    private final Player player;
    private final RenderEditService renderEditService;
    private final TimelineEditService timelineEditService;
    private final ThumbnailFetcher thumbnailFetcher;
    private final SparseArray<EffectService> effectServices = new SparseArray<>();
    private final List<OnRenderChangeListener> listeners = new ArrayList<>();

    EditorService(Activity activity, VideoSessionClient client, EditorUIConfig config, String projectPath) {
        this.activity = activity;
        this.client = client;
        this.config = config;
        this.projectFile = new File(projectPath);
        Project p = ProjectUtil.readProject(projectFile, client.getJSONSupport());
        projectReady = p != null;
        if (p == null) {
            p = new Project();
        }
        if (p.getCanvasWidth() == 0 || p.getCanvasHeight() == 0) {
            ProjectOptions options = client.getProjectOptions();
            p.setCanvasSize(options.videoWidth, options.videoHeight);
        }
        project = p;
        thumbnailFetcher = new ThumbnailFetcher(this);
        player = new Player(this);
        renderEditService = new RenderEditService(this);
        timelineEditService = new TimelineEditService(this);
    }

    Activity getActivity() {
        return activity;
    }

    EditorUIConfig getConfig() {
        return config;
    }

    Project getProject() {
        return project;
    }

    boolean isProjectReady() {
        return projectReady;
    }

    AssetInfo resolveAsset(AssetID id) {
        AssetRepository repository = config.getAssetRepository() != null
                ? config.getAssetRepository() : client.getAssetRepository();
        return repository == null ? null : repository.resolveAsset(id);
    }

    public Player getPlayer() {
        return player;
    }

    public RenderEditService getRenderEditService() {
        return renderEditService;
    }

    public EffectService getEffectUseService(int type) {
        EffectService s = effectServices.get(type);
        if (s == null) {
            s = new EffectService(this, type);
            effectServices.put(type, s);
        }
        return s;
    }

    public TimelineEditService getTimelineEditService() {
        return timelineEditService;
    }

    public ThumbnailFetcher getThumbnailFetcher() {
        return thumbnailFetcher;
    }

    public void addOnRenderChangeListener(OnRenderChangeListener l) {
        listeners.add(l);
    }

    public void addOnRenderChangeListenerUnique(OnRenderChangeListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    void notifyRenderChange() {
        for (OnRenderChangeListener l : new ArrayList<>(listeners)) {
            l.onRenderChange(renderEditService);
        }
    }

    public void onStart() {
        player.updatePlayer();
    }

    public void onResume() {
        player.updatePlayer();
    }

    public void onPause() {
        player.stop();
    }

    public void onStop() {
        player.stop();
    }

    public void onDestroy() {
        player.release();
        listeners.clear();
    }

    public void saveProject(UIMode mode) {
        project.setUIMode(mode);
        try {
            ProjectUtil.writeProject(project, projectFile, client.getJSONSupport());
        } catch (IOException e) {
            Log.e("EditorService", "cannot save project " + projectFile, e);
        }
    }

    public Uri getProjectUri() {
        return Uri.fromFile(projectFile);
    }
}
