/*
 * Header of a user's home page. bindHeader fills the cover, avatar, nickname, gender, slogan and
 * fan and follow counts from a MineHomePOJO.Header. It wires both counts to open a list activity
 * with the matching URL and sets the follow button from the relation code. The follow button runs
 * toggleFollow through the router found for the context; a successful follow or unfollow updates
 * the button, the fan count and the relation code in the stored header in place. The view fields
 * are set in onFinishInflate, so bindHeader has to come after inflation.
 */
package com.jalmelio.video.presentation.mine.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.video.api.MineApi;
import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.common.contract.TargetNavigator;
import com.jalmelio.video.log.DisplayUtils;
import com.jalmelio.video.presentation.mine.activities.MineFansActivity;
import com.jalmelio.video.presentation.mine.activities.MineHomeActivity;
import com.jalmelio.video.presentation.mine.pojo.MineHomePOJO;

import rx.Subscriber;

public class MineHomeHeaderView extends RelativeLayout {

    private Context context;
    private UniversalImageView coverView;
    private UniversalImageView avatarView;
    private ImageView sexView;//性别
    private TextView nicknameView;
    private TextView sloganView;

    private TextView fansView;
    private TextView followsView;//关注数
    private LinearLayout followLayout;
    private ImageView followIconView;
    private TextView followTextView;

    /**
     * Header from the last bindHeader call; toggleFollow reads it and changes its user's relation
     * and fansNum.
     */
    private MineHomePOJO.Header header;

    private TargetNavigator loginGuard;


    private static String TAG = MineHomeHeaderView.class.getName();

    public MineHomeHeaderView(Context context) {
        this(context, null);
    }

    public MineHomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Follow clicks are run through this object's runIfAllowed.
        loginGuard = BaseActivity.findRouter(context);

    }

    public void bindHeader (final MineHomePOJO.Header headerData, final MineHomeActivity activity) {
        header = headerData;

        // The cover is set whether or not a user is present.
        coverView.setData(headerData.cover);
        if (headerData.user != null){
            String avatarUrl=headerData.user.avatar;

            avatarView.setImageUrl(avatarUrl);
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("devtag",getContext().toString());

                    // The avatar tap acts only when the shown user matches the signed-in user; it
                    // then sets needsRefresh on the activity before opening the profile.
                    if(headerData.user.uid==AuthHelper.getUserAuthInfo(context).getUser().id){
                        activity.needsRefresh=true;
                         AuthHelper.openProfile(context);
                    }
                }
            });
            // Nickname and slogan are written only when non-empty, so otherwise the layout's
            // existing text stays.
            if (!TextUtils.isEmpty(headerData.user.nickname)){
                nicknameView.setText(headerData.user.nickname);
            }

            if (headerData.user.gender == 1){
                sexView.setImageResource(R.mipmap.px_mine_home_male);
            } else if (headerData.user.gender == 2){
                sexView.setImageResource(R.mipmap.px_mine_home_female);
            } else {
                // An unknown gender hides the icon with INVISIBLE, which keeps its space in the
                // layout.
                sexView.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(headerData.user.slogan)){
                sloganView.setText(headerData.user.slogan);
            }
            fansView.setText(headerData.user.fansNum + " 粉丝");

            fansView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both count views open MineFansActivity with the same name extra; only the
                    // URL differs, taken from fans here and from follow below.
                    Intent i = new Intent(context, MineFansActivity.class);
                    i.putExtra("name", headerData.user.nickname);
                    i.putExtra("url", headerData.fans.url);
                    context.startActivity(i);
                }
            });

            followsView.setText(headerData.user.followNum + " 关注");
            followsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, MineFansActivity.class);
                    i.putExtra("name", headerData.user.nickname);
                    i.putExtra("url", headerData.follow.url);
                    context.startActivity(i);
                }
            });

            //判断是否是自己
            if (headerData.user.uid == AuthHelper.getUserAuthInfo(context).getUser().id) {
               followLayout.setVisibility(View.GONE);
            } else {
                followLayout.setVisibility(VISIBLE);
            }

        }

        // Relation codes 0 and 1 show the unfollowed state and 2 and 3 the followed state; any
        // other code leaves the button as it was.
        if (headerData.user.relation == 0 || headerData.user.relation == 1){
            followIconView.setImageResource(R.mipmap.px_mine_home_friend_add);
            followTextView.setText("关注");
            followLayout.setSelected(false);
            followTextView.setTextColor(Color.parseColor("#473b0d"));
        } else if (headerData.user.relation == 2 || headerData.user.relation == 3){
            followIconView.setImageResource(R.mipmap.px_mine_home_friend_added);
            followTextView.setText("已关注");
            followTextView.setTextColor(Color.parseColor("#ffc219"));
            followLayout.setSelected(true);
        }

        //设置关注按钮点击
        setFollowClick ();

    }

    /**
     * Picks the request from the current relation: 0 or 1 calls follow, 2 or 3 calls unfollow, and
     * other codes do nothing. On success the code moves by two, so the next tap takes the opposite
     * branch.
     */
    private void toggleFollow(){
        if (header == null || header.user == null){
            return;
        }
        if (header.user.relation == 0 || header.user.relation == 1){
            MineApi.follow(header.user.uid).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    BaseActivity.showToast(context, "关注失败:" + e.getMessage());
                }

                @Override
                public void onNext(Object object) {
                    BaseActivity.showToast(context, "关注成功");

                    followIconView.setImageResource(R.mipmap.px_mine_home_friend_added);
                    followTextView.setText("已关注");
                    followTextView.setTextColor(Color.parseColor("#ffc219"));

                    // The count changes locally and is not fetched again, e.g. 10 fans become 11.
                    header.user.fansNum++;
                    fansView.setText(header.user.fansNum + " 粉丝");
                    followLayout.setSelected(true);

                    // Once the first check sets 2, the second check for 1 cannot match, so each
                    // code moves once: 0 to 2 and 1 to 3.
                    if (header.user.relation == 0){
                        header.user.relation = 2;
                    }
                    if (header.user.relation == 1){
                        header.user.relation = 3;
                    }

                }
            });
        } else if (header.user.relation == 2 || header.user.relation == 3){
            MineApi.unfollow(header.user.uid).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    BaseActivity.showToast(context, "取消关注失败:" + e.getMessage());
                }

                @Override
                public void onNext(Object object) {
                    BaseActivity.showToast(context, "取消关注成功");

                    followIconView.setImageResource(R.mipmap.px_mine_home_friend_add);
                    followTextView.setText("关注");
                    followTextView.setTextColor(Color.parseColor("#473b0d"));


                    // Mirrors the follow branch, e.g. 11 fans go back to 10.
                    header.user.fansNum--;
                    fansView.setText(header.user.fansNum + " 粉丝");
                    followLayout.setSelected(false);

                    // 2 becomes 0 and 3 becomes 1; a value set by the first check is not caught by
                    // the second.
                    if (header.user.relation == 2){
                        header.user.relation = 0;
                    }
                    if (header.user.relation == 3){
                        header.user.relation = 1;
                    }

                }
            });
        }

    }
       //设置关注按钮点击
    private void setFollowClick (){
        if (header != null && header.user != null && loginGuard != null){
        }
        // setOnClickListener replaces any earlier listener, so binding again does not stack click
        // handlers.
        followLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toggle runs through the router's runIfAllowed with 3, as MineHeaderView does
                // with its activity.
                loginGuard.runIfAllowed(new Runnable() {
                    @Override
                    public void run() {
                        toggleFollow();
                    }
                }, 3);

            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    private void initViews(){
        coverView = ((UniversalImageView)findViewById(R.id.mineHomeHeaderCover));
        // The cover spans the screen width with a height of 0.55 times that width, e.g. 1080 px
        // wide gives 594 px tall; FIT_XY stretches the image to fill that box.
        coverView.getLayoutParams().width= DisplayUtils.getScreenWidth();
        coverView.getLayoutParams().height=(int)(DisplayUtils.getScreenWidth()*0.55);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        avatarView = (UniversalImageView) findViewById(R.id.mineHomeHeaderAvatar);
        // Circle mode is set once here, before any URL is bound in bindHeader.
        avatarView.setAsCircle(true);

        sexView = (ImageView) findViewById(R.id.mineHomeSex);
        nicknameView = (TextView) findViewById(R.id.mineHomeHeaderNickname);
        sloganView = (TextView) findViewById(R.id.mineHomeHeaderSlogan);

        fansView = (TextView) findViewById(R.id.mineHomeHeaderFans);
        followsView = (TextView) findViewById(R.id.mineHomeHeaderFollows);
        followLayout = (LinearLayout) findViewById(R.id.mineHomeHeaderFollow);
        followIconView = (ImageView) findViewById(R.id.minHomeHeaderFollowIcon);
        followTextView = (TextView) findViewById(R.id.mineHomeHeaderFollowText);

    }
}
