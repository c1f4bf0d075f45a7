package com.duanqu.qupaicustomui.utils;

import android.content.res.Resources;

public class DensityUtil {

    /** dp to px at the screen's density, rounded. */
    public static int dip2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
