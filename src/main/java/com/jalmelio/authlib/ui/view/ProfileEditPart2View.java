/*
 * Shows gender, birthday, region and slogan rows and edits them. For gender, birthday and region,
 * a picker dialog's choice is written into an edit copy of the profile, shown at once, and passed
 * to the activity's mergeProfile. The slogan is edited on a separate screen started for a result.
 * Rows are found and wired after inflation, and taps are ignored until setData supplies a profile.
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

import com.jalmelio.authlib.R;
import com.jalmelio.authlib.entity.RegionInfo;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.entity.UserProfile.EditUserProfile;
import com.jalmelio.authlib.srv.AuthService;
import com.jalmelio.authlib.ui.activities.BaseActivity;
import com.jalmelio.authlib.ui.activities.ProfileActivity;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * Profile details including gender, birthday, region and slogan,
 * which are editable in place.
 *
 */
public class ProfileEditPart2View extends LinearLayout implements View.OnClickListener {
    private static final String TAG = ProfileEditPart2View.class.getName();

    private ProfileActivity activity;
    private UserProfile profile;

    private View genderRow;
    private TextView genderView;
    private View birthdayRow;
    private TextView birthdayView;
    private View regionRow;
    private TextView regionView;
    private View sloganRow;
    private TextView sloganView;

    public ProfileEditPart2View(Context context) {
        this(context, null);
    }

    public ProfileEditPart2View(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Requires a ProfileActivity context, since edits are merged and toasts shown through it.
        this.activity = (ProfileActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
        bindListeners();
    }

    /**
     * Gender and birthday text come from the profile's formatting helpers, the region from its raw
     * address.
     */
    public void setData(UserProfile profile) {
        this.profile = profile;

        genderView.setText(profile.getGenderText());
        birthdayView.setText(profile.getBirthdayText());
        regionView.setText(profile.address);

        // A null slogan leaves the row's text as it was; otherwise leading and trailing spaces are
        // dropped.
        if (profile.slogan != null) {
            sloganView.setText(profile.slogan.trim());
        }
    }

    @Override
    public void onClick(View v) {
        if (profile == null) {
            return;
        }

        int id = v.getId();
        if (id == genderRow.getId()) {
            editGender();
        } else if (id == birthdayRow.getId()) {
            editBirthday();
        } else if (id == regionRow.getId()) {
            editRegion();
        } else if (id == sloganRow.getId()) {
            // The slogan is passed as a query parameter, and the editor's result returns under
            // request code 1005.
            Uri uri = BaseActivity.buildAuthUri().path("profile/editor/slogan/")
                    .appendQueryParameter("slogan", profile.slogan)
                    .build();

            Intent intent = new Intent(activity, ProfileEditorActivity.class);
            intent.setData(uri);
            activity.startActivityForResult(intent, 1005);
        }
    }

    private void editGender() {
        PickerDialogs.showGenderPicker(activity, profile.getGenderList(), profile.getGenderPosition(),
                new PickerDialogs.GenderPickerListener() {
                    @Override
                    public void onPicked(int selectedPosition) {
                        // Each pick builds a fresh edit object from the profile and changes only
                        // the picked field before merging.
                        EditUserProfile editProfile = profile.getEditUserProfile();
                        // The picked position indexes the same gender list the dialog was shown
                        // with, and that element's text is stored and displayed.
                        editProfile.gender = profile.getGenderList().get(selectedPosition).toString();
                        genderView.setText(editProfile.gender);

                        activity.mergeProfile(editProfile);
                    }
                });
    }

    private void editBirthday() {
        // The picker starts from the text currently shown, so an earlier pick in this session is
        // respected even before the profile reloads.
        String currBirthday = birthdayView.getText().toString();

        PickerDialogs.showBirthdayPicker(activity, currBirthday, new PickerDialogs.BirthdayPickerListener() {
            @Override
            public void onPicked(String date) {
                // With no picked date nothing is shown and nothing is merged.
                if (TextUtils.isEmpty(date)) {
                    // disabled
                } else {
                    EditUserProfile editProfile = profile.getEditUserProfile();
                    editProfile.birthday = date;
                    birthdayView.setText(editProfile.birthday);

                    activity.mergeProfile(editProfile);
                }
            }
        });
    }

    /**
     * Regions are fetched from the service on every tap, and the picker opens only after they
     * arrive.
     */
    private void editRegion() {
        AuthService.getInstance(activity).getRegions()
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object result) {
                        // The result is cast to a list of RegionInfo because the subscriber itself
                        // is untyped.
                        handleRegions((ArrayList<RegionInfo>) result);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch shows the error's message as a toast and opens no picker.
                        activity.showToast(e.getMessage());
                    }

                    public void handleRegions(ArrayList<RegionInfo> regions) {
                        // A null or empty list shows a fixed failure toast instead of an empty
                        // picker.
                        if (regions == null || regions.size() == 0) {
                            activity.showToast("地区列表获取失败");
                            return;
                        }

                        String currRegion = regionView.getText().toString();

                        PickerDialogs.showRegionPicker(activity, regions, currRegion, new PickerDialogs.RegionPickerListener() {
                            @Override
                            public void onPicked(String province, String city, int pid, int cid) {
                                EditUserProfile editProfile = profile.getEditUserProfile();
                                editProfile.province = province;
                                editProfile.city = city;
                                // address joins the two names with a single space, while the row
                                // text comes from getRegionText.
                                editProfile.address = province + " " + city;
                                editProfile.pid = pid;
                                editProfile.cid = cid;

                                regionView.setText(editProfile.getRegionText());
                                activity.mergeProfile(editProfile);
                            }
                        });
                    }
                });
    }

    /**
     * The slogan row is looked up like the others; all four rows get the shared click handler in
     * bindListeners.
     */
    private void initViews() {
        genderRow = findViewById(R.id.lineGender);
        birthdayRow = findViewById(R.id.lineBirthday);
        regionRow = findViewById(R.id.lineRegion);

        genderView = (TextView) findViewById(R.id.itemGender);
        birthdayView = (TextView) findViewById(R.id.itemBirthday);
        regionView = (TextView) findViewById(R.id.itemRegion);

        sloganRow = findViewById(R.id.lineSlogan);
        sloganView = (TextView) findViewById(R.id.itemSlogan);
    }

    private void bindListeners() {
        genderRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
        sloganRow.setOnClickListener(this);
        regionRow.setOnClickListener(this);
    }
}
