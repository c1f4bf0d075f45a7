/*
 * Renders one friend row. bindData turns an untyped list item into a UserPOJO, and setUserData
 * fills the avatar, nickname and optional slogan. The bound user is kept so that a click on the
 * row or on the avatar asks the host to navigate to that user, but only when the user reports an
 * available target. The view fields are set in onFinishInflate, so binding needs inflation to have
 * finished first.
 */
package com.jalmelio.video.presentation.mine.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.video.common.adapter.view.AdapterView;
import com.jalmelio.video.common.pojo.UserPOJO;

public class MineFriendsItemView extends AdapterView implements View.OnClickListener {

    private UniversalImageView avatarView;
    private TextView nicknameView;
    private TextView sloganView;

    private LinearLayout parentLayout;

    private UserPOJO userData;

    public MineFriendsItemView(Context context) {
        this(context, null);
    }

    public MineFriendsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bindData(Object object) {
        // List items arrive as plain Objects, so serializing one and parsing it again yields a
        // typed UserPOJO with the same fields.
        String str = gson.toJson(object);
        UserPOJO userData = gson.fromJson(str, UserPOJO.class);
        return setUserData(userData);
    }

    public boolean setUserData(UserPOJO userData){

        // Null input returns false and leaves the previously bound user and the view contents as
        // they were.
        boolean isValid = false;
        if (userData != null){
            this.userData = userData;
            avatarView.setAsCircle(true);
            avatarView.setImageUrl(userData.avatar);
            nicknameView.setText(userData.nickname);
            if (!TextUtils.isEmpty(userData.slogan)){
                sloganView.setVisibility(VISIBLE);
                sloganView.setText(userData.slogan);
            } else {
                // GONE rather than empty text, so a row without a slogan takes no space for it.
                sloganView.setVisibility(GONE);
            }
            isValid = true;

            Log.i("MX", "setData:" + userData.targetUri);
        }

        return isValid;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatarView = (UniversalImageView) findViewById(R.id.itemAvatar);
        nicknameView = (TextView) findViewById(R.id.itemNickName);
        sloganView = (TextView) findViewById(R.id.itemSlogan);
        parentLayout = (LinearLayout) findViewById(R.id.parentView);
        parentLayout.setOnClickListener(this);

        bindAvatarClick();
    }

    private void bindAvatarClick(){
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the row click: a user without an available target ignores the tap.
                if (userData != null && userData.isTargetAvailable()){
                    MineFriendsItemView.this.host.navigateToTarget(userData);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == parentLayout){
            if (userData != null){
                if (userData.isTargetAvailable()){
                    host.navigateToTarget(userData);
                }
            }
        }
    }

}
