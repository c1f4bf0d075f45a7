/*
 * Base for activities that report each resume and pause to AnalyticsAgent, always calling the
 * superclass first.
 */
package com.duanqu.qupaicustomui.common;

import android.support.v7.app.AppCompatActivity;

import com.jalmelio.video.analytics.AnalyticsAgent;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }
}
