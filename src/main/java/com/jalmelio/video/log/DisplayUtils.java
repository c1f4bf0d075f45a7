/*
 * Screen sizes come from the system's display metrics, not from a given context: dp and px
 * conversions using a density read once when the class loads, plus screen width, screen height and
 * status bar height.
 */
package com.jalmelio.video.log;

import android.content.res.Resources;
import android.os.Build;

import com.jalmelio.photopickerlib.utils.ScreenUtils;

/**
 * Screen sizes: the given context's display, as photopickerlib's ScreenUtils gives them, or the
 * system's, for the methods without a context.
 */
public class DisplayUtils extends ScreenUtils {
    public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    public static int dpToPx(float dpVal) {
        // Adding 0.5 rounds to the nearest pixel: 7dp at density 1.5 is 10.5, giving 11.
        return (int) (DENSITY * dpVal + 0.5f);
    }

    public static int pxToDp(int pxVal) {
        // Rounds the same way: 16px at density 1.5 is 10.67, giving 11.
        return (int) (pxVal / DENSITY + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        Resources resources = Resources.getSystem();
        // The id is 0 when the platform names no such dimension, and then the height stays 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) result = resources.getDimensionPixelSize(id);
        return result;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
