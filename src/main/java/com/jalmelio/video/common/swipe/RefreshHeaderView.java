/*
 * Header drawn above pull-to-refresh content, with four looks: a pull prompt with a still icon, a
 * release prompt with the icon spinning, a loading state with a progress bar in place of the icon,
 * and a bare text message. The child views and the rotation are looked up in onFinishInflate, so
 * the header must be inflated from a layout holding the imageView, progressBar and statusText ids
 * before any state method runs. RefreshLayout switches these states as a pull crosses its trigger
 * and as refreshes start and end.
 */
package com.jalmelio.video.common.swipe;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表顶部header
 */
public class RefreshHeaderView extends LinearLayout {

    private RotateAnimation rotateAnimation;
    private Context context;
    private ImageView iconView;
    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * Fixed prompt texts for the pull, release and loading states; showMessage shows any other
     * string in the same text view.
     */
    private String pullText = "再拉一下下(/ω＼)";
    private String releaseText = "放开我啦（\uff9fд\uff9flll）";
    private String loadingText = "找呀找呀…";

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.imageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        statusText = (TextView) findViewById(R.id.statusText);
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.tm_common_refresh_rotating_anim);
        // Linear so the icon turns at an even speed for the whole rotation.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        showPullState();
    }

    public void showPullState() {
        iconView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(pullText);
    }

    /**
     * Same look as showPullState but also stops a rotation left from the release state;
     * RefreshLayout calls it when a pull drops back below the trigger.
     */
    public void resetState() {
        iconView.clearAnimation();
        iconView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(pullText);
    }

    public void showReleaseState() {
        iconView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(releaseText);
        // Clearing first makes the rotation start over from the beginning on each entry into this
        // state.
        iconView.clearAnimation();
        iconView.startAnimation(rotateAnimation);
    }

    public void showLoadingState() {
        iconView.clearAnimation();
        iconView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(loadingText);
    }

    /**
     * Hides both the icon and the spinner so only the message shows; RefreshLayout shows it right
     * away and changes the refresh state later.
     */
    public void showMessage(final String message) {
        iconView.clearAnimation();
        iconView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        statusText.setText(message);
    }
}
