/*
 * A single holder view switches between a progress bar and an error message; tapping the error
 * asks the registered listener to go to state 0.
 */
package com.jalmelio.authlib.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelio.authlib.R;

/**
 * NetErrReminder _and_ LoadingViewHolder
 *
 */
public class NetErrAndLoadView extends LinearLayout implements ChildViewContracts.ChildViewCallback {
    /**
     * Must be set through setOnChildViewListener before the error view is tapped, since the click
     * handler calls it without a null check.
     */
    private ChildViewContracts.ChildViewListener listener;
    private ProgressBar progressBar;
    private TextView messageView;

    public NetErrAndLoadView(Context context) {
        this(context, null);
    }

    public NetErrAndLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are looked up after inflation, so showLoading and showError are usable only
        // once inflation has finished.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        messageView = (TextView) findViewById(R.id.textView);
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }

    public void showError(String message) {
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showState(0);
                // The listener removes itself right after firing, so each showError call yields at
                // most one showState call.
                setOnClickListener(null);
            }
        });
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener listener) {
        this.listener = listener;
    }
}
