/*
 * Adds nothing to ImageView's own behavior; its one helper converts density-independent pixels to
 * screen pixels from a context's display metrics.
 */
package com.jalmelio.video.common.view.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BubbleImageView extends ImageView {

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * dp to px with the context's density, rounded half up.
     */
    public static int dpToPx(Context context, int dp) {
        // Example: density 2.75 × 5 dp = 13.75, plus 0.5 = 14.25, truncated to 14 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
