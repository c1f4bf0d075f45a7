package com.jalmelio.authlib.util;

import com.jalmelio.video.log.DisplayUtils;

/**
 * Sizes of the system bars.
 */
public class SystemBarUtils {

    /**
     * Height of the status bar in pixels; 0 when the platform has no such dimension.
     */
    public static int getStatusBarHeight() {
        return DisplayUtils.getStatusBarHeight();
    }
}
