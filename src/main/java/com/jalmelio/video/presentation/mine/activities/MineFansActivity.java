/*
 * Shows a list of users (fans, follows, viewers or likers) in a MineFriendsMainView and titles the
 * page from the request URL passed in the intent. onCreate finds the title view, wires the list
 * into the loading and error container, and then sets the title and hands the URL to the list.
 * That order matters because setupTitle uses both views.
 */
package com.jalmelio.video.presentation.mine.activities;

import aimoxiu.theme.zg.R;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalmelio.video.common.NetErrAndLoadView;
import com.jalmelio.video.common.activity.ChannelActivity;
import com.jalmelio.video.presentation.mine.view.MineFriendsMainView;

public class MineFansActivity extends ChannelActivity{
    private MineFriendsMainView friendsView;
    private TextView titleView;

    @Override
    public void initLayout() {
        setContentView(R.layout.tm_mine_fans_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        initViews();
        setupTitle();
    }

    private void setupTitle() {
        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        // The title is chosen by substrings of the url extra. The checks are not exclusive, so if
        // several match, the last matching one wins. With a name extra, the fans or follow title
        // becomes that name plus the suffix; without one, the "my" form is used.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("FansList")) {
                if (name == null) {
                    titleView.setText("我的粉丝");
                } else {
                    titleView.setText(name+"的粉丝");
                }
            }
            if (url.contains("FollowList")) {
                if (name == null) {
                    titleView.setText("我的关注");
                } else {
                    titleView.setText(name+"的关注");
                }
            }
            if (url.contains("ViewUser")) {
                titleView.setText("观看");
            }
            if (url.contains("LikeUser")) {
                titleView.setText("点赞");
            }
        }
        // Runs even when url is null or empty, so the list gets its request with whatever url
        // arrived.
        friendsView.setRequest("fans", url);
    }

    private void initViews() {
        NetErrAndLoadView viewPage = (NetErrAndLoadView) findViewById(R.id.netErrAndLoad);
        initComponentView(viewPage);
        friendsView = (MineFriendsMainView) findViewById(R.id.mainView);
        bindContent(friendsView, friendsView);
    }

    private void initToolbar(){
        titleView = (TextView) findViewById(R.id.toolbarTitle);
    }

    @Override
    protected void exitPage() {
        super.exitPage();
        overridePendingTransition(0, R.anim.self_out_right);
    }
}
