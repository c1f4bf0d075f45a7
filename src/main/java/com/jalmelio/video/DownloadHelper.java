package com.jalmelio.video;

import android.content.Context;
import android.os.Environment;

import com.mx.zendezo.DownloadManager2;

import java.io.File;

public class DownloadHelper   {

    public static DownloadManager2 downloadManager;
    private static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    public static DownloadManager2 getDownloadManager(Context context) {
        if (downloadManager == null) {
            downloadManager = DownloadManager2.getInstance(context);
        }
        return downloadManager;
    }

    public static String getDownloadDir() {
        File file = new File(storageDir);
        if (!file.exists()){
            file.mkdirs();
        }
        return storageDir;
    }

}
