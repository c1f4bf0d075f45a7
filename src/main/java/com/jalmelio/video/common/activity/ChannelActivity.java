/*
 * Base for screens that show either one content view or a loading and error placeholder.
 * Subclasses build their layout in initLayout during onCreate and then register both views. Status
 * codes arrive through onChildUpdated from the content's ChildViewHost, or through onChildRemoved
 * from the placeholder's retry tap. A loading request is passed back to the content through
 * notifyChild(0). The toolbar's navigation icon and the back key both go through exitPage, which
 * opens HomeActivity first when openType is direct.
 */
package com.jalmelio.video.common.activity;

import aimoxiu.theme.zg.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.jalmelio.netlib.api.ApiException;
import com.jalmelio.video.common.NetErrAndLoadView;
import com.jalmelio.video.common.contract.ChildViewContracts.ChildViewHost;
import com.jalmelio.video.common.contract.ChildViewContracts.ChildViewListener;
import com.jalmelio.video.log.LogUtils;
import com.jalmelio.video.presentation.home.HomeActivity;

/**
 * Swaps a content view and a NetErrAndLoadView by state code. State updates do nothing until
 * initComponentView and bindContent have both run.
 */
public abstract class ChannelActivity extends BaseActivity implements ChildViewHost, ChildViewListener {


    private static String TAG = ChannelActivity.class.getName(); // TAG

    private Toolbar toolbar;
    protected String openType;
    public ChildViewHost childView;
    private NetErrAndLoadView errorView;
    private View contentView;
    /**
     * Static, so a call on any instance replaces the listener for all of them, and it stays set
     * after that activity is gone.
     */
    public static ChildViewListener sharedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout runs before the toolbar lookup so that the subclass's layout is already set
        // when findViewById looks for it.
        initLayout();
        View view = findViewById(R.id.toolbar);
        if (view != null && (view instanceof Toolbar)) {
            toolbar = (Toolbar) view;
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    exitPage();
                }
            });
        }

        parseOpenType(getIntent());
    }

    /**
     * Re-parsing here makes exitPage act on the latest intent delivered to a reused activity.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseOpenType(intent);
    }

    /**
     * A data URI takes precedence: its openType query parameter is used even when absent, giving
     * null, and the extra is read only for intents without data. A null intent keeps the previous
     * value.
     */
    protected void parseOpenType(Intent intent) {
        if (intent != null) {

            Uri uri = intent.getData();
            if (uri != null) {
                openType = uri.getQueryParameter("openType");
            } else {
                openType = intent.getStringExtra("openType");
            }
        }
    }

    protected void exitPage() {
        // Only the exact value direct starts HomeActivity before finishing; null or any other
        // value just finishes.
        if (openType != null && openType.equals("direct")) {
            startActivity(new Intent(ChannelActivity.this, HomeActivity.class));
        }
        finish();
    }

    public abstract void initLayout();

    /**
     * This registers the activity for the placeholder's retry taps, which arrive as
     * onChildRemoved(0).
     */
    protected void initComponentView(NetErrAndLoadView errorView) {
        LogUtils.debug(TAG, "initComponentView()");
        this.errorView = errorView;
        this.errorView.setOnChildViewListener(this);
    }

    /**
     * 将内容视图和childView绑在一起
     */
    protected void bindContent(View view, ChildViewHost childView) {
        // Setting contentView and childView together means childView is non-null whenever
        // onChildUpdated passes its null checks.
        this.contentView = view;

        this.childView = childView;

        this.childView.setOnChildViewListener(this);
    }

    @Override
    public void setOnChildViewListener(ChildViewListener listener) {
        sharedListener = listener;
    }

    @Override public void notifyChild(int action) {}


    /**
     * Overrides BaseActivity so back goes through exitPage instead of a plain finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exitPage();
        }
        return false;
    }


    @Override
    public void onChildRemoved(int what) {
        // The status code passes through unchanged with no argument, so code 3 shows the fixed
        // offline message.
        onChildUpdated(what, null);
    }

    // 0: loading, 1: content, 2: error with text, 3: error from a throwable
    @Override
    public void onChildUpdated(int what, Object arg) {
        if (contentView == null || errorView == null) {
            return;
        }
        switch (what) {
            case 0:
                errorView.showLoading();
                contentView.setVisibility(View.GONE);
                // The content is told to enter its loading state with the same code 0.
                childView.notifyChild(0);
                break;
            case 1:
                errorView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                break;
            case 2:
                errorView.setVisibility(View.VISIBLE);
                // arg must be a String or null here; any other type throws ClassCastException.
                errorView.showError((String) arg);
                contentView.setVisibility(View.GONE);
                break;
            case 3:
                contentView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);

                String errorMsg;
                if (arg instanceof Throwable) {
                    // A Throwable is wrapped in an ApiException built with this context to get the
                    // text shown; anything else, including null, uses the fixed offline text.
                    errorMsg = new ApiException((Throwable) arg, this).getMessage();
                } else {
                    errorMsg = "网络断掉了 \u053e\u2038\u053e\n点击重试";
                }
                errorView.showError(errorMsg);
                break;
            default:
                break;
        }
    }
}
