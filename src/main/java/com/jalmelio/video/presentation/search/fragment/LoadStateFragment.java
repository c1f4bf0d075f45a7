/*
 * The base class for the search pages. It switches between a status view (loading, a message or a
 * network error) and the page's content view. A subclass must call bindViews in onCreateView, and
 * until then showState does nothing. search is an empty hook that subclasses override to run a
 * keyword query.
 */
package com.jalmelio.video.presentation.search.fragment;

import aimoxiu.theme.zg.R;

import android.support.v4.app.Fragment;
import android.view.View;

import com.jalmelio.netlib.api.ApiException;
import com.jalmelio.video.common.NetErrAndLoadView;

public class LoadStateFragment extends Fragment {
    private NetErrAndLoadView loadView;
    private View contentView;

    public void search(String keywords) {

    }

    protected void bindViews(NetErrAndLoadView loadView, View contentView) {
        this.loadView = loadView;
        this.contentView = contentView;
    }

    /**
     * Passes no message. That suits states 0 and 1, which ignore it.
     */
    public void showState(int state) {
        showState(state, null);
    }

    // states: 0 loading, 1 content, 2 message with the no-data image, 3 network error
    public void showState(int state, Object msg) {
        // This guard makes calls that arrive before bindViews do nothing.
        if (contentView==null || loadView==null) return;
        switch (state) {
            case 1: {
                loadView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }break;
            case 2: {
                contentView.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                loadView.setErrorImage(R.mipmap.px_no_video_data_image);
                // For state 2, msg is expected to be a String. It is cast without a type check.
                loadView.showError((String)msg);
            } break;
            case 3: {
                contentView.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                loadView.setErrorImage(R.mipmap.px_no_net_data_image);
                String errMsg = "网络错误";
                // A Throwable is turned into display text through ApiException. Any other msg
                // keeps the fixed default text.
                if (msg instanceof Throwable) {
                    errMsg = new ApiException((Throwable)msg, getContext()).getMessage();
                }
                loadView.showError(errMsg);
            } break;
            case 0: {
                // Any state number outside 0–3 matches no case, so the views stay as they are.
                loadView.showLoading();
                loadView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            } break;
        }
    }
}
