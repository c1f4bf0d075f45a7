/*
 * Serves as the shared base for the profile editor's fragments. A static factory picks a subclass
 * from a Uri path, lifecycle hooks report visibility changes, and a loading/error view and a
 * content view are switched by a numeric state. Subclasses must call setNetErrView and
 * bindContentView before switchState does anything, and both calls register this fragment as the
 * views' child listener. setupToolbar makes the toolbar's navigation button finish the host
 * activity.
 */
package com.jalmelio.authlib.ui.profile;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalmelio.authlib.R;
import com.jalmelio.authlib.ui.common.ChildViewContracts;
import com.jalmelio.authlib.ui.common.ChildViewContracts.ChildViewCallback;
import com.jalmelio.authlib.ui.common.ChildViewContracts.ChildViewListener;
import com.jalmelio.authlib.ui.common.NetErrAndLoadView;

/**
 * Fragment父类
 */
public class BaseFragment extends Fragment implements ChildViewCallback, ChildViewListener {
    private static String TAG = BaseFragment.class.getName();

    /**
     * Set by subclasses through setPagePath; the shown code only logs it in
     * onVisibilityChangedToUser.
     */
    protected String pagePath;

    private ChildViewListener childViewListener;
    /**
     * Receives onStateChanged(0) whenever switchState enters the loading state.
     */
    private ChildViewCallback contentStateView;
    private NetErrAndLoadView netErrView;
    private View contentView;

    public BaseFragment(){}

    /**
     * The path must match exactly, trailing slash included. For example "/profile/editor/slogan/"
     * becomes "profile/editor/slogan/" and yields a SloganFragment, while "/profile/editor/slogan"
     * falls through to a plain BaseFragment. A null or empty path also gives a plain BaseFragment.
     */
    public static BaseFragment getInstance(Uri rawUri) {
        String url_path = rawUri.getPath();
        if (url_path == null || url_path.length() < 1) {
            return new BaseFragment();
        }
        // The length check above guarantees that substring(1) cannot throw; it drops the leading
        // slash.
        url_path = url_path.substring(1);
        Log.d(TAG, "getInstance Uri:" + rawUri.toString());
        if ("profile/editor/password/".equals(url_path)) {
            return PasswordFragment.newInstance(rawUri);
        } else if ("profile/editor/slogan/".equals(url_path)) {
            return SloganFragment.newInstance(rawUri);
        } else if ("profile/editor/nickname/".equals(url_path)) {
            return NicknameFragment.newInstance(rawUri);
        }else if ("profile/webview/".equals(url_path)){
            return WebFragment.newInstance(rawUri);
        }else {
            return new BaseFragment();
        }
    }

    public void setPagePath(String rawpath){
        pagePath = rawpath;
    }

    @Override
    public void onResume() {
        // Reports only when the visible hint is set, so fragments hidden in a pager stay silent on
        // resume. The false flag marks a lifecycle call, not one from setUserVisibleHint.
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(true, false);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(false, false);
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Forwards only while resumed; before that point onResume reports the visibility instead,
        // so each change is reported once.
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }


    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHint) {
        Log.d(TAG, "onVisibilityChangedToUser:" + pagePath);
        if (TextUtils.isEmpty(pagePath)){
        }
    }

    /**
     * The view must not be null, because this fragment is registered on it as the child listener.
     */
    protected void setNetErrView(NetErrAndLoadView view){
        netErrView = view;
        view.setOnChildViewListener(this);
    }
    /**
     * stateView is told about the loading transition. WebFragment passes itself here so that it
     * can reload.
     */
    protected void bindContentView(View view, ChildViewCallback stateView){
        contentView = view;
        contentStateView = stateView;
        contentStateView.setOnChildViewListener(this);
    }

    @Override
    public void showState(int state) {
        switchState(state, null);
    }

    public void switchState(int state, String content){
        switchState(state, content, null);
    }
    /**
     * state: 0 loading, 1 content, 2 error
     */
    public void switchState(int state, String content, View target){
        // Does nothing until both setNetErrView and bindContentView have run.
        if(contentView == null || netErrView == null){
            return;
        }
        switch (state) {
            // Loading shows the spinner, hides the content and notifies the bound state view. For
            // WebFragment that notification triggers a reload.
            case 0:
                netErrView.showLoading();
                netErrView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                contentStateView.onStateChanged(0);
                break;
            case 1:
                netErrView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                break;
            // Error hides the content and shows content as the message. Any state other than 0, 1
            // or 2 changes nothing.
            case 2:
                contentView.setVisibility(View.GONE);
                netErrView.setVisibility(View.VISIBLE);
                netErrView.showError(content);
                break;
        }
    }

    @Override
    public void setOnChildViewListener(ChildViewContracts.ChildViewListener listener) {
        childViewListener = listener;
    }

    @Override
    public void onStateChanged(int state) {

    }

    protected void setupToolbar(View view){
        View toolbar = view.findViewById(R.id.toolbar);

        // Skips layouts that have no toolbar id, or whose view with that id is not an appcompat
        // Toolbar.
        if(toolbar == null || !(toolbar instanceof Toolbar))
            return;

        ((Toolbar)toolbar).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }


}
