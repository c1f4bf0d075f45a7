package com.jalmelio.video.common.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Last row of a list (root of tm_common_recycler_footer): a spinner with the loading text, or a
 * message alone.
 */
public class RecyclerFooterView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView textView;

    public RecyclerFooterView(Context context) {
        this(context, null);
    }

    public RecyclerFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ProgressBar) findViewById(R.id.footerProgress);
        textView = (TextView) findViewById(R.id.footerText);
    }

    /**
     * Back to the first state, loading, before the next page is asked for.
     */
    public void reset() {
        showLoading();
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(R.string.tm_footer_loading);
    }

    public void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        textView.setText(message);
    }

    public void showText(String text) {
        showMessage(text);
    }
}
