package com.jalmelio.photopickerlib.utils;

import android.content.Context;

/**
 * Density helper.
 */
public class DensityUtils {

    /** dp to pixels, rounded: 8dp at density 1.5 gives 12. */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
