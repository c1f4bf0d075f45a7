package com.jalmelio.video.presentation.admin;

import aimoxiu.theme.zg.R;

import android.os.Bundle;

import com.jalmelio.video.common.activity.ChannelActivity;
import com.jalmelio.video.common.fragment.VideosGridFragment;

/**
 * The "admin/home" route: the video list of the "url" extra for an administrator, each video
 * opening the player as elsewhere.
 */
public class AdministratorsActivity extends ChannelActivity {

    @Override
    public void initLayout() {
        setContentView(R.layout.tm_admin_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.admin_content, VideosGridFragment.newInstance(getIntent().getStringExtra("url")))
                    .commit();
        }
    }
}
