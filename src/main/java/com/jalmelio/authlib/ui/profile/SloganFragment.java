/*
 * Edits the user's slogan with a live character counter shown as n/140, then sends it through
 * AuthService.updateProfile. The starting value arrives as the "slogan" Uri query parameter;
 * newInstance copies it into the arguments and onCreateView reads it back. The submit control is
 * the toolbar text, wired in onActivityCreated after the host is cached as ProfileEditorActivity.
 * A completed update returns the slogan to the host with RESULT_OK and finishes the activity.
 */
package com.jalmelio.authlib.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
 * 更新slogan
 */
public class SloganFragment extends BaseFragment implements View.OnClickListener {

    private EditText sloganInput;
    private TextView countView;
    private String slogan;
    private TextView submitView;

    private ProfileEditorActivity activity;

    public static SloganFragment newInstance(Uri uri) {
        SloganFragment fragment = new SloganFragment();
        Bundle args = new Bundle();
        // A missing parameter is stored as null here and replaced with "" in onCreateView.
        args.putString("slogan", uri.getQueryParameter("slogan"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Normalising null to "" lets initViews set and measure the text without a null check.
        slogan = args.getString("slogan") == null ? "":args.getString("slogan");
        View view = inflater.inflate(R.layout.mxauth_fragment_modify_slogan, container, false);
        setupToolbar(view);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes a ProfileEditorActivity host; submitSlogan relies on it for toasts and
        // the result.
        activity = (ProfileEditorActivity) getActivity();

        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Compares view ids, so only the toolbar submit text starts a submission.
        if(view.getId() == submitView.getId())
        {
            submitSlogan();
        }
    }

    private void submitSlogan() {
        final String sloganStr = sloganInput.getText().toString();
        if (sloganStr == null) {
            activity.showToast("签名内容不能为空哦");
            return;
        }
        // Only slogan is set on the payload. An empty input is sent as an empty string.
        UserProfile.EditUserProfile editProfile = new UserProfile().getEditUserProfile();
        editProfile.slogan = sloganStr;
        AuthService.getInstance(activity).updateProfile(editProfile)
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((Boolean) o);
                    }

                    @Override
                    public void onCompleted() {
                        activity.showToast("个性签名修改成功");
                        Intent data = new Intent();
                        // The value returned to the host is the one captured when the user
                        // submitted.
                        data.putExtra("slogan", sloganStr);
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed update only shows a toast and keeps the editor open.
                        activity.showToast(e.getMessage());
                    }

                    public void onResult(Boolean aBoolean) {

                    }
                });
    }

    private void initViews(View view){
        submitView = (TextView) view.findViewById(R.id.toolbarSubmit);
        sloganInput = (EditText) view.findViewById(R.id.slogan);
        countView = (TextView) view.findViewById(R.id.textNumCount);
        sloganInput.setText(this.slogan);
        // With no starting slogan, the counter keeps its layout text until the first edit.
        if(!TextUtils.isEmpty(this.slogan) && this.slogan.length() > 0)
        {
            // The cursor goes to the end, and the counter shows, for example, 5/140 for "hello".
            sloganInput.setSelection(this.slogan.length());
            countView.setText(this.slogan.length() + "/140");
        }
        sloganInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes from the whole text on every change, so pasting and deleting also
                // update it. The 140 is only display text; this code enforces no limit.
                countView.setText(s.length() + "/140");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
