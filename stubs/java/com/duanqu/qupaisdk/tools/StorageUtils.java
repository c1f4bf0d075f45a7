// Stand-in for the video SDK's StorageUtils (not served): the app's cache directory, external when
// mounted.
package com.duanqu.qupaisdk.tools;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
