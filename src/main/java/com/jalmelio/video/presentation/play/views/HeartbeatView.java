/*
 * Runs a one-shot scale-and-fade animation on this image and hides the image when the animation
 * ends; each call to beat restarts it.
 */
package com.jalmelio.video.presentation.play.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Heart shown over the video when it is liked: it pops up, beats once and fades out.
 */
public class HeartbeatView extends ImageView {

    public HeartbeatView(Context context) {
        this(context, null);
    }

    public HeartbeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void beat() {
        // Cancels a beat still in progress, so a quick second call starts over from the small
        // size.
        clearAnimation();
        setVisibility(VISIBLE);

        // The false argument lets each child keep its own interpolator, so only the grow step
        // overshoots.
        AnimationSet set = new AnimationSet(false);
        ScaleAnimation grow = new ScaleAnimation(0.2f, 1.2f, 0.2f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(300);
        grow.setInterpolator(new OvershootInterpolator());
        // The scales compose: grow ends at 1.2, and this step from 1 to 1/1.2 brings the heart
        // back to 1.2 × 0.833 ≈ 1.0 between 300 and 450 ms.
        ScaleAnimation settle = new ScaleAnimation(1f, 1f / 1.2f, 1f, 1f / 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        settle.setStartOffset(300);
        settle.setDuration(150);
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        // The fade runs from 600 to 900 ms, so the heart rests at full size for 150 ms before it
        // fades.
        fade.setStartOffset(600);
        fade.setDuration(300);
        set.addAnimation(grow);
        set.addAnimation(settle);
        set.addAnimation(fade);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE hides the view after the set ends but keeps its layout space.
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(set);
    }
}
