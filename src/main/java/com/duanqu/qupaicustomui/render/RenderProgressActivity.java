/*
 * Runs a TranscodingTask bound to this activity and mirrors its progress in a bar and a percentage
 * text. The page closes with RESULT_OK on completion or RESULT_CANCELED on error. Each override
 * calls the TranscodingTask method first or alongside, so the base handling still runs.
 */
package com.duanqu.qupaicustomui.render;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.license.LicenseMessage;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.editor.TranscodingTask;

/**
 * Renders the project of its request (TranscodingTask) and shows how far it is; when done the
 * video is published and the page closes.
 */
public class RenderProgressActivity extends FragmentActivity {

    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_render_progress);
        progressBar = (ProgressBar) findViewById(R.id.render_progress);
        progressText = (TextView) findViewById(R.id.render_text);
        // Progress values from the task are shown as a percentage out of 100.
        progressBar.setMax(100);
        showProgress(0);
        new TranscodingTask(this) {
            @Override
            public void onRenderTaskProgress(int progress) {
                super.onRenderTaskProgress(progress);
                showProgress(progress);
            }

            @Override
            public void onRenderTaskCompletion(long length) {
                // The bar is set to full before the base completion handling runs and before the
                // page closes.
                showProgress(100);
                super.onRenderTaskCompletion(length);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onRenderTaskError(LicenseMessage errorMessage) {
                super.onRenderTaskError(errorMessage);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }.execute();
    }

    private void showProgress(int progress) {
        progressBar.setProgress(progress);
        // render_progress is formatted with the integer percent.
        progressText.setText(getString(R.string.render_progress, progress));
    }

    /**
     * Adds nothing to TranscodingTask.Request beyond its own type.
     */
    public static class Request extends TranscodingTask.Request {

        public Request(SessionPageRequest src) {
            super(src);
        }
    }
}
