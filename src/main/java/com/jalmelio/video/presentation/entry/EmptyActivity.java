package com.jalmelio.video.presentation.entry;

import android.os.Bundle;

import com.jalmelio.video.common.activity.BaseActivity;

/**
 * Entry for a pushed uri: hands the intent's data to the app's router and closes, showing nothing
 * itself.
 */
public class EmptyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openUri(getIntent().getData());
        finish();
    }
}
