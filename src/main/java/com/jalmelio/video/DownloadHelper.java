/*
 * Lazily creates and caches a single DownloadManager in a public static field, and exposes the
 * external storage root as the download directory.
 */
package com.jalmelio.video;

import android.content.Context;
import android.os.Environment;

import com.mx.zendezo.DownloadManager;

import java.io.File;

public class DownloadHelper   {

    public static DownloadManager downloadManager;
    /**
     * Computed once, when the class loads, and always ends with a separator.
     */
    private static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    public static DownloadManager getDownloadManager(Context context) {
        // Built on the first call; later calls return the same manager whatever context they pass.
        if (downloadManager == null) {
            downloadManager = DownloadManager.getInstance(context);
        }
        return downloadManager;
    }

    public static String getDownloadDir() {
        File file = new File(storageDir);
        if (!file.exists()){
            // Creates the directory if it is missing; the mkdirs result is not checked, and the
            // path is returned either way.
            file.mkdirs();
        }
        return storageDir;
    }

}
