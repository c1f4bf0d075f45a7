package com.jalmelio.photopickerlib.b;

import android.content.Context;

/**
 * Density helper.
 */
public class d {

    /** dp to pixels, rounded: 8dp at density 1.5 gives 12. */
    public static int a(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
