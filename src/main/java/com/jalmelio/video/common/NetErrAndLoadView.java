/*
 * Placeholder view that switches between a loading spinner and an error message with an icon, and
 * turns a tap on the error state into a retry request. showError arms a click listener on the
 * whole view that reports onChildRemoved(0) to the registered ChildViewListener. ChannelActivity
 * registers itself as that listener and maps code 0 to its loading state. Child views are found in
 * onFinishInflate, so the show methods need the view to be inflated first.
 */
package com.jalmelio.video.common;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelio.video.common.contract.ChildViewContracts.ChildViewHost;
import com.jalmelio.video.common.contract.ChildViewContracts.ChildViewListener;

public class NetErrAndLoadView extends LinearLayout implements ChildViewHost {

    private ProgressBar progressBar;
    private TextView messageText;
    private ImageView errorIcon;
    private ChildViewListener listener;

    public NetErrAndLoadView(Context context) {
        this(context,null);
    }

    public NetErrAndLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        messageText = (TextView) findViewById(R.id.textView);
        errorIcon = (ImageView) findViewById(R.id.imageView);
    }

    /**
     * Only the children change here; this view's own visibility is left as it was, so a caller
     * that hid the whole view must show it again itself.
     */
    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        messageText.setVisibility(GONE);
        errorIcon.setVisibility(GONE);
    }

    public void setErrorImage(int resId) {
        errorIcon.setImageResource(resId);
    }

    public void showError(String msg) {
        progressBar.setVisibility(GONE);
        messageText.setVisibility(VISIBLE);
        errorIcon.setVisibility(VISIBLE);

        messageText.setText(msg);

        // The listener removes itself after the first tap, so taps before the next showError send
        // only one retry; each showError call installs a new one.
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    // ChannelActivity.onChildUpdated treats code 0 as loading.
                    listener.onChildRemoved(0);
                }
                setOnClickListener(null);
            }
        });
    }

    @Override public void setOnChildViewListener(ChildViewListener childViewlistener) {
        this.listener = childViewlistener;
    }

    @Override public void notifyChild(int action) {

    }
}
