// Stand-in for the video SDK's CommonUtil (not served): where downloaded asset packages are
// unpacked.
package com.duanqu.qupai.effect.asset;

import android.content.Context;

import java.io.File;

public class CommonUtil {

    public static File getResourcesUnzipPath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "qupai_resources");
    }
}
