/*
 * show restarts a fade-in and schedules hideRunnable on this view's handler; hide cancels that
 * schedule and takes the view out of layout.
 */
package com.jalmelio.video.presentation.play.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

/**
 * Hint overlay of the player. show() fades it in and it hides itself after a few seconds.
 */
public class ToastView extends RelativeLayout {

    /**
     * Milliseconds from the start of the fade-in until hide runs.
     */
    private static final long SHOW_TIME = 3000;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ToastView(Context context) {
        this(context, null);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        // Dropping a pending hide first makes each show restart the full three seconds instead of
        // stacking hides.
        removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        startAnimation(fadeIn);
        postDelayed(hideRunnable, SHOW_TIME);
    }

    public void hide() {
        removeCallbacks(hideRunnable);
        // Stops a fade-in still running, so GONE takes effect with no animation in progress.
        clearAnimation();
        setVisibility(GONE);
    }
}
