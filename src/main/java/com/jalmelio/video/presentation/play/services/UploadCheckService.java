/*
 * Tidies and resumes video uploads. When the service is created it deletes cached video files that
 * no pending upload refers to, and each start command resumes one pending upload if the network is
 * up. Pending uploads are JSON strings in the private "upload" preferences, and a cached file is
 * kept only while its base name occurs in one of their keys. onHandleIntent does nothing, so all
 * the work happens in the lifecycle callbacks.
 */
package com.jalmelio.video.presentation.play.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.duanqu.qupaicustomui.dao.bean.MxVideoPOJO;
import com.jalmelio.netlib.util.NetworkUtils;
import com.jalmelio.video.DownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadCheckService extends IntentService {

    public UploadCheckService() {
        super("UploadCheckService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        removeStaleFiles();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {

        // This runs on the main thread before the intent is queued, because the system calls
        // onStartCommand there.
        uploadPending();
        return super.onStartCommand(intent, flags, startid);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void uploadPending(){

        if (NetworkUtils.isNetworkAvailable(this)) {
            SharedPreferences uploadPrefs = this.getSharedPreferences("upload", Context.MODE_PRIVATE);
            // Entries are visited in map order, and the loop stops after the first one that
            // parses, so each start command uploads at most one video.
            for (Map.Entry<String, ?> entry : uploadPrefs.getAll().entrySet()) {
                String json = uploadPrefs.getString(entry.getKey(), null);
                if (json != null) {
                    MxVideoPOJO video = MxVideoPOJO.JSONToVideoPOJO(json);
                    if (video != null) {
                        video.Upload(this, true);
                        break;
                    }
                }
            }
        }

    }

    private void removeStaleFiles() {
        // Collects the key of every entry that has a string value, and these keys mark the files
        // that are still needed.
        List<String> watchList = new ArrayList<String>();
        SharedPreferences uploadPrefs = this.getSharedPreferences("upload", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : uploadPrefs.getAll().entrySet()) {
            String json = uploadPrefs.getString(entry.getKey(), null);
            if (json != null)
                watchList.add(entry.getKey());
        }

        File cacheDir = new File(DownloadHelper.getDownloadDir() + "/video");
        // If the folder cannot be created, the check below skips the sweep.
        if (!cacheDir.exists())
            cacheDir.mkdir();
        if (cacheDir.exists()) {
            try {
                // Any exception ends the sweep, and files already deleted stay deleted.
                File[] files = cacheDir.listFiles();
                for (File file : files) {
                    boolean mayDelete = true;
                    for (String pendingKey : watchList) {

                        // A file survives when any key contains its name without the extension:
                        // file abc.mp4 gives abc, which occurs in key video_abc_1, so the file
                        // stays. When there are no pending keys, every file is deleted.
                        if (pendingKey.contains(stripExtension(file.getName()))) {
                            mayDelete = false;
                        }

                    }

                    if (mayDelete) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

            } catch (Exception e) {

            }
        }
    }

    private String stripExtension(String str) {
        // Handle null case specially.
        if (str != null && str.length() > 0) {

            // Only the last dot counts, so a.b.mp4 becomes a.b, and a name with no dot is returned
            // unchanged.
            int dotIndex = str.lastIndexOf('.');
            if (dotIndex > -1 && dotIndex < str.length()) {
                str = str.substring(0, dotIndex);
            }
        }
        return str;
    }
}
