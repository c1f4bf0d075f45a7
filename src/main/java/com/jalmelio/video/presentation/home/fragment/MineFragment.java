/*
 * Shows the user profile page. onCreateView reads the cached auth info, registers a receiver for
 * the auth state broadcast, binds MineMainView and loads profile data; data loads again on
 * pull-to-refresh and on each auth change. loadUserData pushes the auth info into the view first,
 * then, when the network is up, requests a MinePOJO and hands it to the view. Its showFeedback
 * flag decides whether results and errors end the refresh with a message.
 */
package com.jalmelio.video.presentation.home.fragment;

import aimoxiu.theme.zg.R;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.MxAuthStateReceiver;
import com.jalmelio.netlib.util.NetworkUtils;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.video.common.fragment.BaseLoadFragment;
import com.jalmelio.video.common.swipe.RefreshLayout;
import com.jalmelio.video.log.LogUtils;
import com.jalmelio.video.presentation.mine.pojo.MinePOJO;
import com.jalmelio.video.presentation.mine.view.MineMainView;

import rx.Subscriber;

public class MineFragment extends BaseLoadFragment implements MxAuthStateReceiver.MxAuthStateListener,RefreshLayout.RefreshListener {

    private static String TAG = MineFragment.class.getName();
    private MineMainView mainView;
    private UserAuthInfo userAuthInfo;
    private MxAuthStateReceiver authStateReceiver;
    public MineFragment(){
        setUrl("/home/mine/");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tm_mine_activity, container,false);

        userAuthInfo = AuthHelper.getUserAuthInfo(getActivity());
        // The receiver calls back onAuthStateChanged with the new auth info.
        authStateReceiver = new MxAuthStateReceiver(this);
        // Registered here and removed in onDestroyView; between the two, each auth state change
        // reloads the data.
        IntentFilter filter = new IntentFilter("com.jalmelio.mxauth.state.broadcast");
        getContext().registerReceiver(authStateReceiver, filter);
        // Must run before loadUserData, which uses mainView.
        initViews(view);
        loadUserData(false);
        return view;
    }

    public void loadUserData(final boolean showFeedback){
        // The auth info is shown even when offline.
        mainView.setUserAuth(userAuthInfo);

        if (!NetworkUtils.isNetworkAvailable(getContext())){
            // The first load passes false, so going offline is silent there; a refresh shows the
            // network message.
            if(showFeedback){
                mainView.refreshWithMessage(false,"网络断掉了 \u053e\u2038\u053e",1000);
            }
        }else {
            RequestHelper.request("https://api.example/user.php?do=Mine", MinePOJO.class).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    bindPojo((MinePOJO)o);
                }
                @Override
                public void onCompleted() {
                    if(showFeedback){
                        mainView.refreshWithMessage(false,"找到了（｡ò ∀ ó｡）",1000);
                    }
                }
                @Override
                public void onError(Throwable e) {
                    // Errors are logged and shown only for user-driven loads; the first load fails
                    // silently.
                    if(showFeedback){
                        LogUtils.info("MX", "onInit onError :" + e.getMessage());
                        mainView.refreshWithMessage(false,e.getMessage(),1000);
                    }
                }
                public void bindPojo(MinePOJO data) {
                    LogUtils.info("MX", "onInit onNext data:" + data.toString());
                    mainView.setData(data);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        loadUserData(true);
    }

    private void initViews(View view) {
        mainView = (MineMainView) view.findViewById(R.id.mainView);
        mainView.setOnRefreshListener(this);
    }

    @Override
    public void onAuthStateChanged(UserAuthInfo authInfo) {
        // Stored so later refreshes push the new auth info to the view.
        this.userAuthInfo = authInfo;
        mainView.setUserAuth(this.userAuthInfo);
        loadUserData(true);
    }

    @Override
    public void onDestroyView() {
        if (authStateReceiver != null) {
            // Pairs with the registration in onCreateView, so each new view registers one receiver
            // and removes it here.
            getContext().unregisterReceiver(authStateReceiver);
        }
        super.onDestroyView();
    }
}
