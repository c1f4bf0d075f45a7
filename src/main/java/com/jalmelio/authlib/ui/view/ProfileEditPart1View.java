/*
 * Shows avatar, cover and nickname rows and turns taps on them into work for the hosting profile
 * activity. The image rows start photo picking and the nickname row opens an editor screen. The
 * row views are found and wired after inflation, and taps do nothing until setData supplies a
 * profile.
 */
package com.jalmelio.authlib.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.authlib.R;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.ui.activities.BaseActivity;
import com.jalmelio.authlib.ui.activities.ProfileActivity;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;
import com.jalmelio.authlib.ui.common.UniversalImageView;

/**
 * General Information including avatar, cover, nickname and so on,
 * which are editable in most cases.
 *
 */
public class ProfileEditPart1View extends LinearLayout implements View.OnClickListener {
    private ProfileActivity activity;
    private UserProfile profile;

    private View nicknameRow;
    private TextView nicknameView;
    private View avatarRow;
    private UniversalImageView avatarView;
    private View coverRow;
    private UniversalImageView coverView;

    public ProfileEditPart1View(Context context) {
        this(context, null);
    }

    public ProfileEditPart1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be inflated inside a ProfileActivity; any other context fails this cast.
        this.activity = (ProfileActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
        bindListeners();
    }

    public void setData(UserProfile profile) {
        this.profile = profile;

        avatarView.setImageUrl(profile.avatar);
        coverView.setImageUrl(profile.thumb);
        nicknameView.setText(profile.nickname);
    }

    /**
     * Calls the drawee setImageURI directly, so the stored options are not rebuilt; the null check
     * skips calls made before inflation.
     */
    public void setAvatar(String avatar) {
        if (avatarView != null) {
            avatarView.setImageURI(avatar);
        }
    }

    public void setCover(String cover) {
        if (coverView != null) {
            coverView.setImageURI(cover);
        }
    }

    @Override
    public void onClick(View v) {
        if (profile == null) {
            return;
        }

        int id = v.getId();
        if (id == avatarRow.getId()) {
            // Distinct request codes, 1003 for avatar and 1004 for cover, are passed to the
            // activity's photo picker.
            activity.openPhotoPicker(1003);
        } else if (id == this.coverRow.getId()) {
            activity.openPhotoPicker(1004);
        } else if (id == this.nicknameRow.getId()) {
            // The current nickname travels as a query parameter so the editor can start from it;
            // the result comes back under request code 1006.
            Uri uri = BaseActivity.buildAuthUri().path("profile/editor/nickname/")
                    .appendQueryParameter("nickname", profile.nickname)
                    .build();

            Intent intent = new Intent(activity, ProfileEditorActivity.class);
            intent.setData(uri);
            activity.startActivityForResult(intent, 1006);
        }
    }

    private void initViews() {
        nicknameRow = findViewById(R.id.lineNickname);
        nicknameView = (TextView) findViewById(R.id.itemNickName);

        avatarRow = findViewById(R.id.lineAvatar);
        avatarView = (UniversalImageView) findViewById(R.id.itemAvatar);
        // Only the avatar is drawn as a circle; the cover gets no rounding options.
        avatarView.setAsCircle(true);

        coverRow = findViewById(R.id.lineCover);
        coverView = (UniversalImageView) findViewById(R.id.itemCover);
    }

    private void bindListeners() {
        avatarRow.setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
        coverRow.setOnClickListener(this);
    }
}
