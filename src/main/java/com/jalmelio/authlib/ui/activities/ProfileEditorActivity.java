/*
 * Hosts one profile-editing fragment, chosen by the data URI of the launching intent, inside the
 * editor layout's fragment container.
 */
package com.jalmelio.authlib.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jalmelio.authlib.AuthResources;
import com.jalmelio.authlib.ui.profile.BaseFragment;

public class ProfileEditorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(AuthResources.Layout.mxauth_profile_editor_activity);
        super.onCreate(savedInstanceState);
        loadFragment();
    }

    private void loadFragment() {
        Uri data = getIntent().getData();
        // Without a URI no fragment is added and the container stays empty.
        if (data == null) {
            return;
        }
        BaseFragment fragment = BaseFragment.getInstance(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container before adding this one.
        transaction.replace(AuthResources.Id.fragmentContainer, fragment);
        transaction.commit();
    }
}
