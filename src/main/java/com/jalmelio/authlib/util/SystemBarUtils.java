package com.jalmelio.authlib.util;

import android.content.res.Resources;

/**
 * Sizes of the system bars.
 */
public class SystemBarUtils {

    /**
     * Height of the status bar in pixels; 0 when the platform has no such dimension.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
