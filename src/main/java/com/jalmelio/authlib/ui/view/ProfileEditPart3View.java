/*
 * Shows account rows: a password row, visible only for one login type, that opens the password
 * editor, and a phone row shown only when the profile has a phone number. Rows are found after
 * inflation, and setData fixes their visibility.
 */
package com.jalmelio.authlib.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.R;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.ui.activities.BaseActivity;
import com.jalmelio.authlib.ui.activities.ProfileActivity;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;

/**
 * Account information including password and phone.
 *
 */
public class ProfileEditPart3View extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ProfileEditPart3View.class.getName();

    private ProfileActivity activity;

    private View passwordRow;
    private View phoneRow;
    private TextView phoneView;

    public ProfileEditPart3View(Context context) {
        this(context, null);
    }

    public ProfileEditPart3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Requires a ProfileActivity context; any other context fails this cast.
        this.activity = (ProfileActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
        bindListeners();
    }

    public void setData(UserProfile profile) {
        // The password row appears only when isLoginWithJalmelio reports true.
        passwordRow.setVisibility(AuthHelper.getUserAuthInfo(activity).isLoginWithJalmelio() ? VISIBLE : GONE);

        // An empty or null phone hides both the row and its divider, so no stray separator
        // remains.
        if (TextUtils.isEmpty(profile.phone)) {
            phoneRow.setVisibility(GONE);
            findViewById(R.id.linePhoneDivider).setVisibility(GONE);
        } else {
            phoneRow.setVisibility(VISIBLE);
            findViewById(R.id.linePhoneDivider).setVisibility(VISIBLE);
            phoneView.setText(profile.phone);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the password row has this listener, so the phone row is display only.
        int id = v.getId();

        if (id == passwordRow.getId()) {
            // The editor is chosen by the path alone; no query parameters are passed.
            Uri uri = BaseActivity.buildAuthUri().path("profile/editor/password/").build();
            Intent intent = new Intent(activity, ProfileEditorActivity.class);
            intent.setData(uri);
            // Started without a request code, unlike the other editors, so no result comes back to
            // the activity.
            activity.startActivity(intent);
        }
    }

    private void initViews() {
        passwordRow = findViewById(R.id.linePassword);
        phoneRow = findViewById(R.id.linePhone);
        phoneView = (TextView) findViewById(R.id.itemPhone);
    }

    private void bindListeners() {
        passwordRow.setOnClickListener(this);
    }
}
