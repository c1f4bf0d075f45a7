/*
 * Renders an edited video project to a file in the background and hands the result to the publish
 * step. The constructor needs an Activity: it takes the page request from it, reads the project
 * file, fills a zero canvas size from the session options, and builds the render configuration
 * with this object as its listener. doInBackground then turns on thumbnail and video export and
 * starts the render. The render engine reports back through the three listener callbacks, and on
 * completion the output path and the numbered thumbnail paths go to QuPaiSdkUtils.publishVideo.
 */
package com.duanqu.qupaicustomui.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.duanqu.qupai.effect.EditorService;
import com.duanqu.qupai.engine.session.PageRequest;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.license.LicenseMessage;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.render.RenderConf;
import com.duanqu.qupai.render.RenderConfImpl;
import com.duanqu.qupai.render.RenderTaskManager;
import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.engine.session.RenderRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class TranscodingTask extends AsyncTask<EditorService, Integer, Void> implements RenderTaskManager.OnRenderTaskListener {
    private Context mContext;
    private RenderConf mRenderConf;
    /**
     * Page request taken from the hosting Activity. It supplies the project URI and the session
     * client, and is queried again on completion for the thumbnail count.
     */
    private Request request;

    private Project mProject;


    private VideoSessionClient videoSessionClient;


    private EditorService mEditorService;


    /**
     * All setup except starting the render runs here on the calling thread, so a project that
     * cannot be read is reported during construction.
     */
    public TranscodingTask(Context mContext) {
        this.mContext = mContext;
        initVideoSesionCreateInfo();
    }

    @Override
    protected Void doInBackground(EditorService... params) {
        // Thumbnail and video export are both switched on before renderStart is called. The method
        // returns null because results arrive through the listener callbacks rather than
        // onPostExecute.
        mRenderConf.enableExportThumbnailTask(0, 20);
        mRenderConf.enableExportTask(20, 80);
        mRenderConf.renderStart();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    private void initVideoSesionCreateInfo() {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        request = (Request) PageRequest.from((Activity) mContext);
        videoSessionClient = request.getVideoSessionClient(mContext);

        File projectFile = new File(request.getProjectUri().getPath());
        // 读取工程文件
        mProject = ProjectUtil.readProject(projectFile, videoSessionClient
                .getJSONSupport());

        if (mProject != null) {
            mProject.setProjectDir(projectFile.getParentFile(), projectFile);
        } else {
            // An unreadable project is reported as a failed render, and the task never runs.
            cancel(false);
            onRenderTaskError(new LicenseMessage("工程文件无法读取"));
            return;
        }

        // A project saved without canvas dimensions gets the session's video width and height
        // instead of a zero size.
        if (mProject.getCanvasHeight() == 0 || mProject.getCanvasWidth() == 0) {
            mProject.setCanvasSize(
                    videoSessionClient.getProjectOptions().videoWidth,
                    videoSessionClient.getProjectOptions().videoHeight);
        }

        mRenderConf = new RenderConfImpl(mContext, videoSessionClient,
                mProject);

        // The project duration is stored in nanoseconds, so 15,000,000,000 ns becomes a limit of
        // 15000 ms.
        mRenderConf.setDurationLimit(TimeUnit.NANOSECONDS.toMillis(mProject
                .getDurationNano()));
        mRenderConf.setVideoFrameRate(videoSessionClient.getProjectOptions().videoFrameRate);

        // Registering this object is what routes the render's error, progress and completion
        // events to the methods below.
        mRenderConf.setOnRenderTaskListener(this);

    }

    @Override
    public void onRenderTaskError(LicenseMessage errorMessage) {
        Toast.makeText(mContext, "转码失败:" + errorMessage.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRenderTaskProgress(int progress) {
    }

    @Override
    public void onRenderTaskCompletion(long lenght) {

        long duration = mProject.getDurationNano();

        String outPath = mRenderConf.getRenderOutputFilePath();

        String thumbnail = mRenderConf.getExportThumbnailPath();

        // Thumbnail names come from a format pattern with a 1-based index: with a count of 3, the
        // pattern is formatted with 1, 2 and 3. When no thumbnail path is set, thumbUrls stays
        // null and publishVideo gets no thumbnails.
        int count = request.getVideoSessionClient(mContext).getCreateInfo().getThumbnailExportOptions().count;
        String[] thumbUrls = null;
        if (mRenderConf.getExportThumbnailPath() != null) {
            thumbUrls = new String[count];
            for (int i = 0; i < thumbUrls.length; i++) {
                thumbUrls[i] = String.format(mRenderConf.getExportThumbnailPath(), i + 1);
            }
        }

        QuPaiSdkUtils.publishVideo(mContext, mProject, outPath, thumbUrls);


    }


    public static class Request extends RenderRequest {

        public Request(SessionPageRequest src) {
            super(src);
        }

        @Override
        protected void marshall(Intent dst) {
            super.marshall(dst);
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity,
            // clearing the activities above it and delivering the intent to it, instead of
            // stacking a new copy. NO_ANIMATION suppresses the transition.
            dst.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }



    }

}
