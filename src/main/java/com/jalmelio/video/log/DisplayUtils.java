package com.jalmelio.video.log;

import android.os.Build;

import com.jalmelio.photopickerlib.utils.ScreenUtils;

/**
 * Screen sizes of the given context's display, as photopickerlib's ScreenUtils gives them
 * (DisplayUtils2 reads the system's).
 */
public class DisplayUtils extends ScreenUtils {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
