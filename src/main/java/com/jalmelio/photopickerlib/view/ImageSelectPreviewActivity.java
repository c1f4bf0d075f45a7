package com.jalmelio.photopickerlib.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalmelio.photopickerlib.R;

/**
 * Shows the image under the extra "path" full screen (pinch to zoom). "Use" returns RESULT_OK
 * with the same path; a tap on the image goes back.
 */
public class ImageSelectPreviewActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopicker_preview_activity);
        final String path = getIntent().getStringExtra("path");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.preview_container, PreviewFragment.newInstance(path))
                    .commit();
        }
        findViewById(R.id.preview_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("path", path));
                finish();
            }
        });
    }

    public void onImageTap() {
        onBackPressed();
    }
}
