/*
 * Gives the auth screens shared behavior: a toolbar whose navigation button closes the screen,
 * short toasts, page analytics, and switching between a loading/error view and a content view.
 * Subclasses set their layout before calling onCreate, so that the toolbar lookup finds the
 * toolbar, and then call bindNetErrView and bindContentView. State changes do nothing until both
 * of those have run. The activity registers itself as listener on both bound views, and onResume
 * and onPause report page start and end for the path given to setPath.
 */
package com.jalmelio.authlib.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalmelio.authlib.AuthResources;
import com.jalmelio.authlib.ui.common.ChildViewContracts;
import com.jalmelio.authlib.ui.common.NetErrAndLoadView;
import com.jalmelio.video.analytics.AnalyticsAgent;
import com.poxiao.video.finish.view.SwipeBackActivity;

import java.util.Map;

public class BaseActivity extends SwipeBackActivity implements
        ChildViewContracts.ChildViewCallback, ChildViewContracts.ChildViewListener {

    private Toolbar toolbar;
    /**
     * Page name sent to analytics. A null or empty value skips the page start and page end calls
     * but still reports resume and pause.
     */
    protected String path;
    protected Map<String, String> params;
    private View contentView;
    private NetErrAndLoadView netErrView;

    private ChildViewContracts.ChildViewListener childViewListener;
    private ChildViewContracts.ChildViewCallback childView;


    public void setPath(String path) {
        this.path = path;
    }

    public static Uri.Builder buildAuthUri() {
        return new Uri.Builder().scheme("appscheme").authority("auth");
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout has no view with the toolbar id, or that view is not a Toolbar, toolbar
        // stays null and no navigation handler is set.
        View toolbarView = findViewById(AuthResources.Id.toolbar);
        if (toolbarView != null && toolbarView instanceof Toolbar) {
            toolbar = (Toolbar) toolbarView;
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void bindNetErrView(NetErrAndLoadView v) {
        this.netErrView = v;
        this.netErrView.setOnChildViewListener(this);
    }

    protected void bindContentView(View v, ChildViewContracts.ChildViewCallback callback) {
        this.contentView = v;
        this.childView = callback;
        this.childView.setOnChildViewListener(this);
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener listener) {
        this.childViewListener = listener;
    }

    @Override
    public void onStateChanged(int state) {}

    @Override
    public void showState(int state) {
        showStateMessage(state, null);
    }

    public void showStateMessage(int state, String message) {
        applyState(state, message, null);
    }

    // state 0: loading, 1: content ready, 2: error
    public void applyState(int state, String message, View emptyView) {
        // Both bind methods must have run. Before that, every state is ignored.
        if (contentView == null || netErrView == null) {
            return;
        }
        // Values other than 0, 1 and 2 match no case and change nothing.
        switch (state) {
            case 2:
                netErrView.setVisibility(View.VISIBLE);
                netErrView.showError(message);
                contentView.setVisibility(View.GONE);
                break;
            // Loading hides the content, puts the error view into its loading form, and passes
            // state 0 to the bound content callback.
            case 0:
                netErrView.showLoading();
                contentView.setVisibility(View.GONE);
                childView.onStateChanged(0);
                break;
            case 1:
                netErrView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume() {
        // Page start is reported before the resume report and page end before the pause report, so
        // each visible period is bracketed by a start and an end for the same path.
        if (!TextUtils.isEmpty(path)) {
            AnalyticsAgent.onPageStart(path, params);
        }
        AnalyticsAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (!TextUtils.isEmpty(path)) {
            AnalyticsAgent.onPageEnd(path, params);
        }
        AnalyticsAgent.onPause(this);
        super.onPause();
    }

}
