package com.duanqu.qupaicustomui.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

/**
 * The on-screen navigation bar (soft keys).
 */
public class NavigationBarUtils {

    /** True when the screen shows a navigation bar. */
    public static boolean hasNavBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point real = new Point();
            Point usable = new Point();
            display.getRealSize(real);
            display.getSize(usable);
            return real.y > usable.y || real.x > usable.x;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /** The navigation bar's height in px (0 when the system names none). */
    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
