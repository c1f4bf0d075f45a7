/*
 * Builds a File for a "mediacache" directory under external storage, creating it with any missing
 * parents when absent.
 */
package com.duanqu.qupaicustomui.photolib;

import android.os.Environment;

import java.io.File;

public class ConfigUtils {

        public static File createThumbnailPath() {
            File file = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "mediacache"
            );
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }
}
