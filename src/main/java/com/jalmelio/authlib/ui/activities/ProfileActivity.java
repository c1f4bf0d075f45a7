/*
 * Shows and edits the signed-in user's profile. onCreate binds the load/error and content views.
 * loadProfile then fetches the profile, fills both editor views and copies a changed avatar or
 * nickname into the stored auth info. Edits come back in two ways: mergeProfile folds gender,
 * birthday and region into the pending edit object and saves it, and onActivityResult takes picked
 * images, the slogan and the nickname. Image uploads reload the whole profile when they finish,
 * which refreshes the views and the stored auth info.
 */
package com.jalmelio.authlib.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.AuthResources;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.srv.AuthStateStore;
import com.jalmelio.authlib.srv.AuthService;
import com.jalmelio.authlib.srv.MxAuthStateReceiver;
import com.jalmelio.authlib.ui.common.NetErrAndLoadView;
import com.jalmelio.authlib.ui.view.ProfileEditPart1View;
import com.jalmelio.authlib.ui.view.ProfileEditPart2View;
import com.jalmelio.photopickerlib.PhotoPicker;
import com.jalmelio.photopickerlib.model.PickerPhotoPOJO;

import java.util.ArrayList;

import rx.Subscriber;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ProfileActivity.class.getName();
    private ProfileEditPart1View editPart1View;
    private ProfileEditPart2View editPart2View;
    private View mainView;
    /**
     * Empty placeholder until loadProfile replaces it. Merges and onActivityResult write into
     * whichever object is current.
     */
    private UserProfile profile;
    private ProfileActivity activity;
    /**
     * Pending changes sent by saveProfile. After each successful save it is rebuilt from profile.
     */
    private UserProfile.EditUserProfile editProfile;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        // Path and layout are set before super.onCreate, so analytics and the toolbar lookup in
        // BaseActivity see them.
        setPath("/auth/profile/");
        setContentView(AuthResources.Layout.mxauth_profile_activity);
        super.onCreate(savedInstanceState);
        profile = new UserProfile();
        editProfile = profile.getEditUserProfile();
        initViews();
        loadProfile();
    }


    private void initViews() {
        mainView = findViewById(AuthResources.Id.mainView);
        NetErrAndLoadView netErrAndLoadView = (NetErrAndLoadView) findViewById(AuthResources.Id.netErrAndLoad);
        bindNetErrView(netErrAndLoadView);
        // The activity itself is the content callback, so the loading state's onStateChanged call
        // comes back to this object.
        bindContentView(mainView, this);
        editPart1View = (ProfileEditPart1View) findViewById(AuthResources.Id.editorPart1);
        editPart2View = (ProfileEditPart2View) findViewById(AuthResources.Id.editorPart2);
        toolbar = (Toolbar) findViewById(AuthResources.Id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadProfile() {
        AuthService.getInstance(this)
                .getProfile()
                .subscribe(new Subscriber<UserProfile>() {
                    @Override
                    public void onCompleted() {
                        // Content appears only when the stream completes. An error shows the error
                        // view with the message instead.
                        showState(1);

                    }

                    @Override
                    public void onError(Throwable e) {
                        showStateMessage(2, e.getMessage());
                    }

                    @Override
                    public void onNext(UserProfile userProfile) {
                        onProfileLoaded(userProfile);
                    }

                    public void onProfileLoaded(UserProfile userProfile) {
                        // The field is replaced first, so syncUserInfo below and later edits work
                        // on the loaded object.
                        activity.profile = userProfile;
                        syncUserInfo(profile);
                        editPart1View.setData(userProfile);
                        editPart2View.setData(userProfile);
                    }

                });
    }


    public void mergeProfile(UserProfile.EditUserProfile data) {
        // Only non-empty fields overwrite. An empty field keeps the previous value. The profile
        // takes them too, so the views it fills later show them.
        if (!TextUtils.isEmpty(data.gender)) {
            editProfile.gender = profile.gender = data.gender;
        }
        if (!TextUtils.isEmpty(data.birthday)) {
            editProfile.birthday = profile.birthday = data.birthday;
        }

        // Province controls the whole region: city and address change only together with it, so a
        // city sent with an empty province is dropped. Example: province "P" and city "C" give
        // address "P C".
        if (!TextUtils.isEmpty(data.province)) {
            profile.province = data.province;
            editProfile.city = profile.city = data.city;
            editProfile.address = profile.address = data.province + " " + data.city;
        }

        // Saves even when every incoming field was empty and nothing changed.
        saveProfile();
    }


    public void openPhotoPicker(int requestCode) {
        PickerPhotoPOJO photoPOJO = new PickerPhotoPOJO();
        photoPOJO.enableCrop = true;
        photoPOJO.requestCode = requestCode;
        photoPOJO.enablePreview = true;
        photoPOJO.isMultiMode = false;
        photoPOJO.isShowCamera = true;
        photoPOJO.compressRatio = 50;
        // 1004 is the cover request and gets a fixed 16:10 crop. Any other code, such as the
        // avatar's 1003, keeps the picker's default ratio.
        if (requestCode == 1004) {
            photoPOJO.aspectX = 16;
            photoPOJO.aspectY = 10;
        }
        PhotoPicker.open(this, photoPOJO);
    }

    public void updateAvatar(String avatar) {
        AuthService.getInstance(activity)
                .uploadAvatar(avatar)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // Reloading after the upload lets the views and the stored auth info pick
                        // up the new image.
                        loadProfile();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(Boolean ok) {
                        // The success toast is shown whatever the returned value is.
                        onAvatarUpdated(ok);
                    }

                    public void onAvatarUpdated(Boolean ok) {
                        showToast("头像设置成功");
                    }
                });
    }

    public void updateCover(String imageCover) {
        AuthService.getInstance(activity)
                .uploadThumb(imageCover)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        loadProfile();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(Boolean ok) {
                        onCoverUpdated(ok);
                    }

                    public void onCoverUpdated(Boolean ok) {
                        showToast("封面设置成功");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //选取的头像或封面图片
        if (requestCode == 1003 || requestCode == 1004) {
            if (data != null) {
                ArrayList<String> path = data.getStringArrayListExtra("outputList");
                // Exactly one path is expected, matching single-pick mode. No paths or several
                // paths show a retry toast, while null data is ignored silently.
                if (path != null && path.size() == 1) {
                    String imagePath = path.get(0);
                    if (requestCode == 1003) {
                        //头像
                        updateAvatar(imagePath);
                    } else {
                        //封面
                        updateCover(imagePath);
                    }
                } else {
                    showToast("获取图片异常，请重试");
                }
            }

        } else if (requestCode == 1005 && data != null) {
            //个性签名
            if (resultCode == Activity.RESULT_OK) {
                profile.slogan = data.getStringExtra("slogan");
                editPart2View.setData(profile);
            }

        } else if (requestCode == 1006 && data != null) {
            //昵称
            if (resultCode == Activity.RESULT_OK) {
                profile.nickname = data.getStringExtra("nickname");
                editPart1View.setData(profile);
                // The nickname also goes into the stored auth info, so that it and the broadcast
                // reflect the change.
                syncUserInfo(profile);
            }
        }
    }

    private void syncUserInfo(UserProfile profile) {
        UserAuthInfo auth = AuthHelper.getUserAuthInfo(activity);
        boolean changed = false;
        // Only a non-empty profile value that differs from the stored one overwrites it. Example:
        // stored nickname "a" and profile nickname "b" set "b" and mark a change.
        if (!TextUtils.isEmpty(profile.avatar) && !auth.getUser().getAvatar().equals(profile.avatar)) {
            auth.getUser().avatar = profile.avatar;
            changed = true;
        }
        if (!TextUtils.isEmpty(profile.nickname) && !auth.getUser().nickname.equals(profile.nickname)) {
            auth.getUser().nickname = profile.nickname;
            changed = true;
        }
        // Storage and the broadcast happen only when something changed, so a reload with the same
        // avatar and nickname sends nothing.
        if (changed) {
            AuthStateStore.getInstance(activity).saveAuthInfo(AuthHelper.getUserAuthInfo(activity));
            MxAuthStateReceiver.broadcastAuthState(activity, true, auth);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back;
        // A first back press finishes the screen and consumes the key. Repeats from a held key,
        // and all other keys, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back = true;
            finish();
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    @Override
    public void onClick(View v) {
    }


    private void saveProfile() {
        // Nothing is sent while editProfile is null.
        if (editProfile != null)
            AuthService.getInstance(activity)
                    .updateProfile(editProfile)
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            // A new empty edit; profile already holds the saved fields.
                            editProfile = profile.getEditUserProfile();
                            showToast("修改成功");
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast(e.getMessage());
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            onProfileSaved(aBoolean);
                        }

                        public void onProfileSaved(Boolean result) {
                        }
                    });
    }


}
