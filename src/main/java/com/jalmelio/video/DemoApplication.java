/*
 * Application subclass that sets up process-wide services when the app starts. onCreate stores the
 * static instance, creates the AuthContext and reads the user id in every process. Only in the
 * main process, whose name equals the package name, does it then set up push, analytics, Fresco, a
 * location request, the TokenInterceptor context and AppInitializer, and finally restart
 * unfinished downloads. The static instance and location fields are shared with the rest of the
 * app; getContext returns the instance, and onTerminate clears the location.
 */
package com.jalmelio.video;

import aimoxiu.theme.zg.R;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.duanqu.qupaicustomui.app.QupaiApplication;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.jalmelio.authlib.AuthContext;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.camera.demo.locationlib.LocationCallback;
import com.jalmelio.camera.demo.locationlib.LocationHelper;
import com.jalmelio.camera.demo.locationlib.LocationManager;
import com.jalmelio.camera.demo.locationlib.MxLocationPOJO;
import com.jalmelio.netlib.api.TokenInterceptor;
import com.jalmelio.pushlib.PushSdk;
import com.jalmelio.video.analytics.AnalyticsInitializer;
import com.jalmelio.video.init.AppInitializer;
import com.jalmelio.video.log.DeviceInfo;
import com.mx.zendezo.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class DemoApplication extends QupaiApplication {

    private static final String TAG = DemoApplication.class.getName();
    /**
     * Null until onCreate runs; getContext returns this value, so callers before onCreate get
     * null.
     */
    public static DemoApplication instance;
    /**
     * Holds the last fix delivered to the location callback; stays null until the first success,
     * keeps its old value on errors, and is reset in onTerminate.
     */
    public static MxLocationPOJO location = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first because initPush and the location request read the static instance rather
        // than this.
        instance = this;

        AuthContext.getInstance(this);
        // Read in every process, before the process check, although only the main-process branch
        // uses it.
        int uid = AuthHelper.getUserAuthInfo(this).getUser().id;

        String processName = getCurrentProcessName(this);

        // Each app process runs onCreate, so this check keeps SDK setup to the main process; a
        // null name, meaning no running process matched this pid, skips the whole block.
        if (processName != null && processName.equals(getPackageName())) {

            //初始化推送
            initPush(uid);

            // The channel string resource and the user id as text go to analytics together, e.g.
            // uid 42 becomes "42".
            String channel = getResources().getString(R.string.px_video_channel);
            AnalyticsInitializer.init(getApplicationContext(), String.valueOf(uid), channel);

            //Fresco
            initFresco(this);

            //定位
            LocationManager.requestLocation(instance, new LocationCallback() {
                @Override
                public void onLocationReceived(MxLocationPOJO locationPOJO) {
                    // Overwrites the shared static field, so any reader sees only the most recent
                    // location.
                    location = locationPOJO;
                }

                @Override
                public void onLocationError(String error) {
                    Log.e(TAG, "onLocateFailed():" + error);
                }

                @Override
                public void onLocationReset() {

                }
            });
            LocationHelper.start();

            TokenInterceptor.getInstance().setContext(this);

            //Initializer
            AppInitializer.getInstance().init(this);
            // Runs last, after every other main-process service has been set up.
            resumeDownloads(this);
        }

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        location = null;
    }

    /**
     * 推送初始化
     */
    private void initPush(int id) {
        // Binds the user id and an alias built from the device IMEI before registerPush is called.
        PushSdk.setUserId(instance, id);
        PushSdk.setAlias(instance, DeviceInfo.getInstance(instance).getImei());
        PushSdk.registerPush(instance, "", "");
    }

    private static void initFresco(Context context) {
        // Every image request is rebuilt with its URL passed through TokenInterceptor.toServer;
        // the rest of the request is kept, so Fresco loads go through the same URL mapping as API
        // calls.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(TokenInterceptor.toServer(chain.request().url().toString())).build())).build();

        DiskCacheConfig mainDiskCacheConfig;
        // The disk cache lives in a "fresco" folder under the external cache directory and is
        // capped at 1024 * 1024 * 100 = 104,857,600 bytes (100 MiB).
        mainDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getExternalCacheDir())
                .setBaseDirectoryName("fresco")
                .setMaxCacheSize(1024 * 1024 * 100)
                .build();

        // Downsampling lets Fresco decode large images at a reduced size instead of full
        // resolution.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(context, client)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(mainDiskCacheConfig)
                .build();

        Fresco.initialize(context, config);
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Finds this process's name by scanning the running processes for the entry whose pid equals
     * Process.myPid(); returns null if the list is null, no entry matches, or the matching entry
     * has no name.
     */
    private String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
        if (runningAppProcessInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfos) {
                if (info.pid == Process.myPid() && info.processName != null) {
                    return info.processName;
                }
            }
        }

        return null;
    }

    /**
     * Walks every stored download entity and restarts only those whose status is paused, pending
     * or in progress, compared as string literals; entities in any other status are left alone.
     */
    private static void resumeDownloads(Context context) {
        ArrayList<BaseEntity> entities = DownloadHelper.getDownloadManager(context).getAllEntities();
        for (int i = 0; i < entities.size(); i++) {
            BaseEntity e = entities.get(i);
            if ("STATUS_DOWNLOAD_PAUSE".equals(e.getStatus())
                    || "STATUS_DOWNLOAD_PENDING".equals(e.getStatus())
                    || "STATUS_DOWNLOAD_PROGRESS".equals(e.getStatus())) {
                DownloadHelper.getDownloadManager(context).download(context, e, null);
            }
        }
    }
}
