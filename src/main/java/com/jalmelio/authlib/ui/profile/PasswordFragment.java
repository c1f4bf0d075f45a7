/*
 * Collects the old and new passwords and submits them through AuthService.changePassword. Views
 * are found in onCreateView. The click listener is added in onActivityCreated, once the host is
 * cached as ProfileEditorActivity for toasts. Local checks reject empty fields and new passwords
 * shorter than 6 characters before any request is sent.
 */
package com.jalmelio.authlib.ui.profile;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalmelio.authlib.R;
import com.jalmelio.authlib.srv.AuthService;
import com.jalmelio.authlib.ui.activities.ProfileEditorActivity;

import rx.Subscriber;

/**
 * 密码更新
 */
public class PasswordFragment extends BaseFragment {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private Button submitButton;

    private ProfileEditorActivity activity;

    /**
     * Takes no data from the Uri, so the arguments bundle stays empty.
     */
    public static PasswordFragment newInstance(Uri uri) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mxauth_fragment_modify_password, container, false);
        oldPasswordInput = (EditText) view.findViewById(R.id.oldPassword);
        newPasswordInput = (EditText) view.findViewById(R.id.newPassword);
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        setupToolbar(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before the click listener below can run submitPassword, which uses it for
        // toasts.
        activity = (ProfileEditorActivity) getActivity();
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }

    private void submitPassword() {
        final String old = oldPasswordInput.getText().toString();
        final String fresh = newPasswordInput.getText().toString();

        // An empty field of either kind stops the submission with one shared toast.
        if (TextUtils.isEmpty(old) || TextUtils.isEmpty(fresh)) {
            activity.showToast("不能为空哦");
            return;
        }
        // Length is counted in chars: "abcde" (5) is rejected and "abcdef" (6) passes.
        if(fresh.length() < 6){
            activity.showToast("新密码需要6位以上");
            return;
        }
        AuthService.getInstance(activity).changePassword(old, fresh)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // Each emitted item is cast to Boolean, and onResult shows the success
                        // toast whatever that value is.
                        onResult((Boolean) o);
                    }

                    @Override
                    public void onCompleted() {
                        // Finishing on completion sets no result for the caller, unlike the
                        // nickname and slogan screens.
                        activity.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure shows the error message and leaves the form open.
                        activity.showToast(e.getMessage());
                    }

                    public void onResult(Boolean aBoolean) {
                        activity.showToast("修改成功");
                    }
                });
    }
}
