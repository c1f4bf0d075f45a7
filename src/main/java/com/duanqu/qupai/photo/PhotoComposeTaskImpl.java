/*
 * Turns a list of photos into a video by building an image-fade scene and running it as a render
 * job. The constructor sets up the render manager (with this object as its listener), a
 * bitmap-resolving stage host, the cache directory and a license check. `addInputPaths` queues one
 * render task and saves the photo count and per-photo time, which are later used to compute the
 * finished duration. `start` runs only if the license allows it. Render progress, completion and
 * error events are posted to a `Handler` and passed to the callback there, so
 * `setPhotoComposeCallback` must be called before rendering reports anything.
 */
package com.duanqu.qupai.photo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.bean.PhotoModule;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.httpfinal.QupaiHttpFinal;
import com.duanqu.qupai.license.LicenseImpl;
import com.duanqu.qupai.license.LicenseMessage;
import com.duanqu.qupai.license.LicenseType;
import com.duanqu.qupai.render.RenderTaskManager;
import com.duanqu.qupai.scene.ImageFadeScene;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.StageHost;
import com.duanqu.qupai.track.PhotoComposeTrack;
import com.duanqu.qupainilui.R;
import com.duanqu.qupaisdk.tools.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图集合成类
 */

public class PhotoComposeTaskImpl implements PhotoComposeTask,RenderTaskManager.OnRenderTaskListener{


    /**
     * Holds the tasks queued by `addInputPaths` and reports their progress, completion and errors
     * back to this object.
     */
    private RenderTaskManager _RenderTaskManager;

    /**
     * One stage host, built in the constructor, is shared by every render task that
     * `addInputPaths` creates.
     */
    private StageHost _StageHost;
    /**
     * The cache directory; its file URI is passed as the base location of each task's content.
     */
    private File baseUrl;
    /**
     * `what` codes that tell the handler which callback method to call.
     */
    private final static int QUPAI_PHOTO_COMPOSE_PROGRESS = 1001;
    private final static int QUPAI_PHOTO_COMPOSE_COMPLETE = 1002;
    private final static int QUPAI_PHOTO_COMPOSE_ERROR = 1003;

    LicenseImpl licenseImpl;

    /**
     * Set by `addInputPaths` and read in `onRenderTaskCompletion`; stays 0 until a list has been
     * added.
     */
    private int photoListSize = 0;

    private double continuedTime = 0;

    PhotoComposeTrack photoComposeTrack;

    VideoSessionClient videoSessionClient;

    public PhotoComposeTaskImpl(Context context, VideoSessionClient videoSessionClient) {

        this.videoSessionClient = videoSessionClient;

        _RenderTaskManager = new RenderTaskManager(context.getApplicationContext());

        _RenderTaskManager.setOnRenderTaskListener(this);


        _StageHost = new StageHost.Builder()
                .addBitmapResolver(new BitmapLoader(context.getApplicationContext()))
                .get();
        baseUrl = StorageUtils.getCacheDirectory(context);


        // Starts the license check early so that `start` can read its result through
        // `isLicenseCompletion`.
        updateLicense(context.getApplicationContext());
        photoComposeTrack = new PhotoComposeTrack(context.getApplicationContext());
    }


    /**
     * 进行License验证
     *
     * @param context
     */
    private void updateLicense(Context context) {
        // The HTTP client is initialized before `checkLicense` runs.
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        licenseImpl = LicenseImpl.getInstance(context.getApplicationContext());
        licenseImpl.checkLicense();
    }


    /**
     * Maps the license state to a return code: invalid, overdue, server-error and closed-network
     * states each give their own error. Any other non-normal state falls through to the
     * per-function check, which must also pass before the result is `SUCCESS`.
     */
    private ReturnCode checkLicense(){
        LicenseType licenseType = licenseImpl.isLicenseCompletion();

        if (licenseType != LicenseType.normal) {
            //判断授权是否失效
            if (licenseType == LicenseType.normal) {
                return ReturnCode.ERROR_NORMAL;
            } else if (licenseType == LicenseType.invalid) {
                return ReturnCode.ERROR_INVALID;
            } else if (licenseType == LicenseType.overdue) {
                return ReturnCode.ERROR_OVERDUE;
            } else if (licenseType == LicenseType.ServerError) {
                return ReturnCode.ERROR_SERVER;
            } else if (licenseType == LicenseType.CloseNetWork) {
                return ReturnCode.ERROR_CLOSENETWORK;
            }
        }

        // 13: photo compose license service
        if (!licenseImpl.checkLicenseFunction(13)) {
            return ReturnCode.ERROR_LICENSE_SERVICE_NEEDBUY;
        }
        return ReturnCode.SUCCESS;
    }

    /**
     * @param photoList         图片的路径
     * @param width             目标视频的宽度
     * @param height            目标视频的高度
     * @param outputPath        视频的输出路径
     * @param continuedTime     图片连续播放的时间
     * @param conversionTime    图片转换的时间
     */
    @Override
    public void addInputPaths(List<PhotoModule> photoList ,
                              int width, int height, String outputPath,
                              double continuedTime , double conversionTime ){
        // Saved so the completion handler can report a duration of photo count × `continuedTime`.
        photoListSize = photoList.size();
        this.continuedTime = continuedTime;
        RenderTask task = new RenderTask(_StageHost);
        task.setVideoPixelFormat("nv12");

        MovieExportOptions movieExportOptions = videoSessionClient.getCreateInfo().getMovieExportOptions();
        // Without export options, the task keeps its own encoder, muxer and file-format settings.
        if (movieExportOptions != null){
            task.configureVideo( movieExportOptions.getVideoEncoderOptions());
            task.configureMuxer(movieExportOptions.getMuxerOptions());
            task.setFileFormat(movieExportOptions.getFileFormat());
        }

        ImageFadeScene scene = new ImageFadeScene();
        String json = scene.load(width, height, photoList, continuedTime, conversionTime);
        // The scene JSON refers to images by file URI, with the cache directory URI given as the
        // base.
        task.setContent(json, null, Uri.fromFile(baseUrl).toString());
        task.setOutputURL(outputPath);
        _RenderTaskManager.addTask(task, 1, 100);
    }

    /**
     * 开始视频合成
     */
    @Override
    public ReturnCode start(){
        // On a license error, that code is returned and the render manager is never started.
        ReturnCode returnCode = checkLicense();
        if (returnCode == ReturnCode.SUCCESS) {
            _RenderTaskManager.start();
            photoComposeTrack.track(R.id.qupai_event_photo_compose_start, null);
            returnCode = ReturnCode.SUCCESS;
        }
        return returnCode;
    }

    /**
     * 停止视频的合成
     */
    @Override
    public void stop(){
        _RenderTaskManager.stop();
    }

    /**
     * 接收合成的状态信息
     *
     */
    @Override
    public void setPhotoComposeCallback(PhotoComposeCallback photoComposeCallback){
          this.photoComposeCallback = photoComposeCallback;
    }

    /**
     * Used by the handler; any message that arrives while this is null will throw.
     */
    PhotoComposeCallback photoComposeCallback;

    @Override
    public void onRenderTaskError(LicenseMessage licenseMessage) {
        // Like the other listener methods, this only posts a message, so the callback runs on the
        // handler's thread.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("error", licenseMessage);
        msg.setData(bundle);
        msg.what = QUPAI_PHOTO_COMPOSE_ERROR;
        handler.sendMessage(msg);
    }

    @Override
    public void onRenderTaskProgress(int progress) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("progress", progress);
        msg.setData(bundle);
        msg.what = QUPAI_PHOTO_COMPOSE_PROGRESS;
        handler.sendMessage(msg);
    }

    @Override
    public void onRenderTaskCompletion(long duration) {
        Map<String,Object> params = new HashMap<>();
        // The reported duration comes from the inputs, not from the `duration` argument. For
        // example, 4 photos × 3.0 s × 1000 gives 12000 ms; the value is a double here and a long
        // in the bundle.
        params.put("duration",photoListSize * continuedTime * 1000);
        photoComposeTrack.track(R.id.qupai_event_photo_compose_finish, params);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putLong("duration", (long) (photoListSize * continuedTime * 1000));
        msg.setData(bundle);
        msg.what = QUPAI_PHOTO_COMPOSE_COMPLETE;
        handler.sendMessage(msg);
    }

    /**
     * A `Handler` created with no arguments is bound to the looper of the thread that constructs
     * this object, which must have one. All callbacks are delivered on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what){
                case QUPAI_PHOTO_COMPOSE_PROGRESS:
                    photoComposeCallback.onProgress(bundle.getInt("progress"));
                    break;
                case QUPAI_PHOTO_COMPOSE_COMPLETE:
                    photoComposeCallback.onComplete(bundle.getLong("duration"));
                    break;
                case QUPAI_PHOTO_COMPOSE_ERROR:
                    // The error payload is the `LicenseMessage` placed in the bundle by
                    // `onRenderTaskError`; only its message text reaches the callback.
                    photoComposeCallback.onError(((LicenseMessage) bundle.getSerializable("error")).getMessage());
                    break;
            }
        }
    };
}
