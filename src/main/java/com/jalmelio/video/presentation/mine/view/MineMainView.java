/*
 * Builds the "mine" page as a pull-to-refresh container whose header and six row items are looked
 * up after inflation and sent to one click handler. The host passes a MinePOJO to setData, which
 * keeps it for later clicks, shows or hides the two optional rows and writes the unread message
 * badge from the stored count. Each click reads the kept data and opens the target URI of its row,
 * or shows a retry hint when that URI is missing. The message, like and feedback rows start login
 * first when the user is logged out.
 */
package com.jalmelio.video.presentation.mine.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.duanqu.qupaicustomui.utils.ClickLimitUtils;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.AuthStateStore;
import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.common.swipe.RefreshLayout;
import com.jalmelio.video.presentation.mine.activities.MineSettingActivity;
import com.jalmelio.video.presentation.mine.pojo.MinePOJO;

public class MineMainView extends RefreshLayout implements View.OnClickListener {

    private MineHeaderView mineHeaderView;
    private MinePublicItemView messageItem;
    private MinePublicItemView likeItem;
    private MinePublicItemView activityItem;
    private MinePublicItemView settingItem;
    private MinePublicItemView feedBackItem;
    private MinePublicItemView adminItem;

    /**
     * Last value passed to setData, and null until then; every data-backed row then falls through
     * to the retry message.
     */
    private MinePOJO mineData;
    /**
     * Used by onClick and setData for login checks, navigation and messages.
     */
    private BaseActivity homeActivity;

    public MineMainView(Context context) {
        this(context, null);
    }

    public MineMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The host is kept only when the context is a BaseActivity (a TargetNavigator); otherwise
        // homeActivity stays null.
        if (context instanceof BaseActivity) {
            homeActivity = (BaseActivity)context;
        }
    }

    @Override
    protected void onFinishInflate() {
        // The child lookups must run here, once the layout's children exist, because setData and
        // onClick read these fields. Only four rows get fixed labels here; the activity and admin
        // rows are labelled in setData from names in the data.
        super.onFinishInflate();
        mineHeaderView = (MineHeaderView)findViewById(R.id.headerView);
        messageItem = (MinePublicItemView)findViewById(R.id.mineMessage);
        likeItem = (MinePublicItemView)findViewById(R.id.mineLike);
        activityItem = (MinePublicItemView)findViewById(R.id.makeActivity);
        settingItem = (MinePublicItemView)findViewById(R.id.commonSetting);
        feedBackItem = (MinePublicItemView)findViewById(R.id.feedBack);
        adminItem = (MinePublicItemView)findViewById(R.id.admin);

        messageItem.setItem(R.mipmap.px_mine_mine_message_center, "我的消息");
        likeItem.setItem(R.mipmap.px_mine_like_center, "我的喜欢");
        settingItem.setItem(R.mipmap.px_mine_common_settings_center, "通用设置");
        feedBackItem.setItem(R.mipmap.px_mine_feed_back_center, "意见反馈");

        messageItem.setOnClickListener(this);
        likeItem.setOnClickListener(this);
        activityItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        feedBackItem.setOnClickListener(this);
        adminItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // ClickLimitUtils.canClick gates the whole handler, so a rejected tap does nothing for any
        // row.
        if (ClickLimitUtils.canClick()) {
            if (v == messageItem) {
                // The message, like and feedback rows share one pattern: a logged-out tap starts
                // login instead of navigating, and a logged-in tap checks the data inside the
                // runnable given to runIfAllowed, so the check happens when that runnable runs,
                // not at tap time.
                if (!AuthHelper.isLogin(homeActivity)) {
                    AuthHelper.startLogin(homeActivity);
                } else {
                    homeActivity.runIfAllowed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mineData && null != mineData.message && (!TextUtils.isEmpty(mineData.message.targetUri))) {
                                Log.i("MX", "mData.like.targetUri:" + mineData.message.targetUri);
                                // The badge is cleared before navigating, so the unread count
                                // disappears once the user opens messages.
                                messageItem.setItemNotify("");
                                homeActivity.openUri(mineData.message.targetUri);
                            } else {
                                homeActivity.showMessage("数据加载失败，请下拉刷新进行重试");
                            }

                        }
                    }, 3);
                }
            } else if (v == likeItem) {
                if (!AuthHelper.isLogin(homeActivity)) {
                    AuthHelper.startLogin(homeActivity);
                } else {
                    homeActivity.runIfAllowed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mineData && null != mineData.like && (!TextUtils.isEmpty(mineData.like.targetUri))) {
                                homeActivity.openUri(mineData.like.targetUri);
                            } else {
                                homeActivity.showMessage("数据加载失败，请下拉刷新进行重试");
                            }

                        }
                    }, 3);
                }
            } else if (v == activityItem) {
                // The activity and admin rows skip the login check and open their URI directly.
                if (null != mineData && null != mineData.activity && (!TextUtils.isEmpty(mineData.activity.targetUri))) {
                    homeActivity.openUri(mineData.activity.targetUri);
                } else {
                    homeActivity.showMessage("数据加载失败，请下拉刷新进行重试");
                }
            } else if (v == settingItem) {
                // Settings needs neither data nor login; it opens MineSettingActivity with the
                // host as context.
                Intent intent = new Intent(homeActivity, MineSettingActivity.class);
                homeActivity.startActivity(intent);
            } else if (v == feedBackItem) {
                if (!AuthHelper.isLogin(homeActivity)) {
                    AuthHelper.startLogin(homeActivity);
                } else {
                    homeActivity.runIfAllowed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mineData && null != mineData.feedback && (!TextUtils.isEmpty(mineData.feedback.targetUri))) {
                                homeActivity.openUri(mineData.feedback.targetUri);
                            } else {
                                homeActivity.showMessage("数据加载失败，请下拉刷新进行重试");
                            }

                        }
                    }, 3);
                }
            } else if (v == adminItem) {
                if (null != mineData && null != mineData.administrators && (!TextUtils.isEmpty(mineData.administrators.targetUri))) {
                    homeActivity.openUri(mineData.administrators.targetUri);
                } else {
                    homeActivity.showMessage("数据加载失败，请下拉刷新进行重试");
                }
            }
        }
    }

    public void setUserAuth(UserAuthInfo userAuthInfo) {
        // The null check lets this be called before inflation has found the header, where it does
        // nothing.
        if (null != mineHeaderView) {
            mineHeaderView.setUserAuth(userAuthInfo);
        }
    }

    /**
     * Must run after inflation. A null data argument is accepted, and it hides both optional items.
     */
    public void setData(MinePOJO data) {
        this.mineData = data;
        mineHeaderView.setData(this.mineData);
        // A row is shown only when its entry exists with a non-empty URI, the same test onClick
        // uses, and its title comes from the entry's name.
        if (null != this.mineData && null != this.mineData.activity && (!TextUtils.isEmpty(this.mineData.activity.targetUri))) {
            activityItem.setVisibility(VISIBLE);
            activityItem.setItem(R.mipmap.px_mine_make_activity_center, this.mineData.activity.name);
        } else {
            activityItem.setVisibility(GONE);
        }
        if (null != this.mineData && null != this.mineData.administrators && (!TextUtils.isEmpty(this.mineData.administrators.targetUri))) {
            adminItem.setVisibility(VISIBLE);
            adminItem.setItem(R.mipmap.px_mine_feed_back_center, this.mineData.administrators.name);
        } else {
            adminItem.setVisibility(GONE);
        }

        // Badge text: logged out or a count of 0 gives no badge, 1 to 99 prints the number (7
        // shows "7"), and 100 or more shows "99+".
        if (!AuthHelper.isLogin(homeActivity)) {
            messageItem.setItemNotify("");
        } else {
            int msgCount = AuthStateStore.getInstance(homeActivity).getMsgCount();
            if (msgCount == 0) {
                messageItem.setItemNotify("");
            } else if (msgCount < 100) {
                messageItem.setItemNotify("" + msgCount);
            } else {
                messageItem.setItemNotify("99+");
            }
        }

    }
}
