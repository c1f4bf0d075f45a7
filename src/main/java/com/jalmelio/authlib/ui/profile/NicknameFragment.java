/*
 * Lets the user edit a nickname passed as the "nickname" Uri query parameter and submit it through
 * AuthService.updateProfile. newInstance copies the parameter into the arguments, and onCreateView
 * restores it into the input. onActivityCreated caches the host as ProfileEditorActivity and wires
 * the toolbar submit text. When the request completes, the nickname goes back to the host with
 * RESULT_OK and the activity finishes.
 */
package com.jalmelio.authlib.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmelio.authlib.R;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.srv.AuthService;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;

import rx.Subscriber;

/**
 * 昵称更新
 */

public class NicknameFragment extends BaseFragment implements View.OnClickListener {

    private EditText nicknameInput;
    private String nickname;
    private TextView submitView;

    private ProfileEditorActivity activity;

    public static NicknameFragment newInstance(Uri uri) {
        NicknameFragment fragment = new NicknameFragment();
        Bundle args = new Bundle();
        // A missing parameter is stored as null and turned into "" in onCreateView.
        args.putString("nickname", uri.getQueryParameter("nickname"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        nickname = args.getString("nickname") == null ? "":args.getString("nickname");
        View view = inflater.inflate(R.layout.mxauth_fragment_modify_nickname, container, false);
        setupToolbar(view);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is a ProfileEditorActivity; it is used for toasts and for setting the
        // result.
        activity = (ProfileEditorActivity) getActivity();

        // The listener is attached only after activity is set, because submitNickname depends on
        // it.
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == submitView.getId())
        {
            submitNickname();
        }
    }



    private void submitNickname() {
        final String nicknameStr = nicknameInput.getText().toString();
        // Empty text stops the submission with a toast. Whitespace-only text passes, because
        // TextUtils.isEmpty checks length only.
        if (TextUtils.isEmpty(nicknameStr)) {
            activity.showToast("昵称不能为空");

            return;
        }
        // Builds the edit payload from a new UserProfile and sets only its nickname.
        UserProfile.EditUserProfile editProfile = new UserProfile().getEditUserProfile();
        editProfile.nickname = nicknameStr;
        AuthService.getInstance(activity).updateProfile(editProfile)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((Boolean) o);
                    }

                    @Override
                    public void onCompleted() {
                        //修改成功，Activity status=RESULT_OK

                        activity.showToast("昵称修改成功");
                        // The value returned is read from the input at completion time, not taken
                        // from nicknameStr.
                        Intent data = new Intent();
                        data.putExtra("nickname", nicknameInput.getText().toString());
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only show a toast, so the screen stays open for another try.
                        activity.showToast(e.getMessage());
                    }

                    public void onResult(Boolean aBoolean) {

                    }
                });
    }

    private void initViews(View view){
        submitView = (TextView) view.findViewById(R.id.toolbarSubmit);
        nicknameInput = (EditText) view.findViewById(R.id.nickname);
        nicknameInput.setText(this.nickname);
        if(!TextUtils.isEmpty(this.nickname) && this.nickname.length() > 0)
        {
            // Puts the cursor after at most 8 characters. "alexander" (9 characters) gets
            // selection 8, while "bob" gets 3.
            int selectNum = this.nickname.length() >= 8 ? 8:this.nickname.length();
            nicknameInput.setSelection(selectNum);
        }
    }

}
