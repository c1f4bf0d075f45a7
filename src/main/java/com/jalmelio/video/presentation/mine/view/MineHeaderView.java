/*
 * Header of the personal page. setUserAuth switches between a login prompt and the signed-in
 * user's name and avatar, and setData shows a gender icon taken from a MinePOJO. Clicks are
 * throttled by ClickLimitUtils: avatar or header clicks open the home target URI from the last
 * setData value or fall back to a message, and the login view starts the login flow. The
 * constructor casts its context to HomeActivity, so the view only works inflated inside that
 * activity.
 */
package com.jalmelio.video.presentation.mine.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.duanqu.qupaicustomui.utils.ClickLimitUtils;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.mine.pojo.MinePOJO;

public class MineHeaderView extends RelativeLayout implements View.OnClickListener {

    private HomeActivity activity;

    private UniversalImageView avatarView;
    private View loginView;
    private TextView nameView;
    private ImageView sexView;
    private View userInfoView;

    /**
     * Last value passed to setData, read when the header is clicked; null until setData runs.
     */
    private MinePOJO userData;

    public MineHeaderView(Context context) {
        this(context, null);
    }

    public MineHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A context that is not a HomeActivity makes this cast throw ClassCastException.
        activity = (HomeActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loginView = findViewById(R.id.headerLogin);
        userInfoView = findViewById(R.id.headerUserInfo);
        nameView = (TextView) findViewById(R.id.headerUsername);
        avatarView = (UniversalImageView) findViewById(R.id.headerUserAvatar);
        sexView = (ImageView) findViewById(R.id.headerUserSex);
        avatarView.setOnClickListener(this);
        // The whole header is clickable too and is handled like the avatar.
        setOnClickListener(this);
        loginView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Avatar and header clicks go through activity.runIfAllowed; the login click calls
        // AuthHelper directly.
        if (ClickLimitUtils.canClick()){
            if (v == avatarView || v == this){
                activity.runIfAllowed(new Runnable() {
                    @Override
                    public void run() {

                        // Without a home targetUri, showMessage receives a hint asking the user to
                        // pull down to refresh.
                        if (userData != null && userData.home != null && !TextUtils.isEmpty(userData.home.targetUri)){
                            activity.openUri(userData.home.targetUri);
                        } else {
                            activity.showMessage("数据加载失败，请下拉刷新进行重试");
                        }

                    }
                }, 3);
            } else if (v == loginView){
                //打开登陆页面
                AuthHelper.startLogin(activity);
            }
        }
    }

    public void setUserAuth(UserAuthInfo userAuthInfo) {

        // Only the login and user-info areas, the name and the avatar change here; the gender icon
        // is left to setData.
        if (userAuthInfo.isLogin()) {
            loginView.setVisibility(GONE);
            userInfoView.setVisibility(VISIBLE);

            nameView.setText(userAuthInfo.user.nickname);
            avatarView.setAsCircle(true);
            avatarView.setImageUrl(userAuthInfo.user.avatar);
        } else {
            loginView.setVisibility(VISIBLE);
            userInfoView.setVisibility(GONE);
        }

    }
    public void setData(MinePOJO data){
        // Stored before it is validated, so a later click still uses the home target of data that
        // failed the isValidUser check.
        userData = data;
        if (data == null || !data.isValidUser){//无效用户信息
            sexView.setVisibility(GONE);
            return;
        }

        // Gender 1 shows the male icon, 2 the female icon and any other value hides it; with no
        // user object the icon keeps its earlier state.
        if (data.user != null){
            if (data.user.gender == 1){
                sexView.setVisibility(VISIBLE);
                sexView.setImageResource(R.mipmap.px_mine_home_male);
            } else if (data.user.gender == 2){
                sexView.setVisibility(VISIBLE);
                sexView.setImageResource(R.mipmap.px_mine_home_female);
            } else {
                sexView.setVisibility(GONE);
            }
        }
    }
}
