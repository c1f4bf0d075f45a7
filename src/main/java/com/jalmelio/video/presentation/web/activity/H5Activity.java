package com.jalmelio.video.presentation.web.activity;

import aimoxiu.theme.zg.R;

import android.os.Bundle;

import com.jalmelio.video.common.activity.ChannelActivity;
import com.jalmelio.video.presentation.mine.fragment.MineH5Fragment;

/**
 * The "html" route: the web page of the "url" extra, under a toolbar with a back button.
 */
public class H5Activity extends ChannelActivity {

    @Override
    public void initLayout() {
        setContentView(R.layout.tm_h5_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.h5_content, MineH5Fragment.newInstance(getIntent().getStringExtra("url")))
                    .commit();
        }
    }
}
