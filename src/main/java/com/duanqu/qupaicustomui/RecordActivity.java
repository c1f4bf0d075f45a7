/*
 * Records clips into a workspace folder and turns them into an editor project. While a clip
 * records, a handler ticks every TICK_MS to refresh the time text and the progress bar, and it
 * stops the clip once the recorder's total length reaches the session's durationMaxMs; stopRecord
 * cancels the tick before stopping. The page has to be started through its Request, as
 * QuPaiSdkUtils.Home2MediaRecorder does, because onCreate casts the page request to that class.
 */
package com.duanqu.qupaicustomui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.engine.session.PageRequest;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.recorder.ClipRecorder;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * The recorder: the record button starts and stops a clip, up to the session's length limit;
 * delete drops the last clip; next hands the clips to the editor as a new project.
 */
public class RecordActivity extends FragmentActivity implements View.OnClickListener {

    private static final long TICK_MS = 100;

    private ClipRecorder recorder;
    private ProjectOptions options;
    private ImageView recordButton;
    private TextView timeView;
    private ProgressBar progressBar;
    private final Handler handler = new Handler();

    /**
     * Reposts itself only while a clip records and is under the limit, so it ends by itself once
     * recording stops.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showTime();
            if (recorder.isRecording()) {
                if (recorder.getDuration() >= options.durationMaxMs) {
                    stopRecord();
                } else {
                    handler.postDelayed(this, TICK_MS);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        Request request = (Request) PageRequest.from(this);
        options = request.getVideoSessionClient(this).getProjectOptions();
        // Each page instance records under its own path in the workspace, named by the current
        // time in milliseconds.
        recorder = new ClipRecorder(new File(QuPaiSdkUtils.getWorkspaceDir(this), "record_" + System.currentTimeMillis()));

        recordButton = (ImageView) findViewById(R.id.record_button);
        timeView = (TextView) findViewById(R.id.record_time);
        progressBar = (ProgressBar) findViewById(R.id.record_progress);
        progressBar.setMax((int) options.durationMaxMs);
        recordButton.setOnClickListener(this);
        findViewById(R.id.record_back).setOnClickListener(this);
        findViewById(R.id.record_delete).setOnClickListener(this);
        findViewById(R.id.record_next).setOnClickListener(this);
        showTime();
    }

    @Override
    protected void onPause() {
        // A running clip is closed before the page leaves the front, and that also cancels the
        // tick.
        if (recorder.isRecording()) {
            stopRecord();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.record_button) {
            if (recorder.isRecording()) {
                stopRecord();
            } else {
                startRecord();
            }
        } else if (id == R.id.record_delete) {
            // Ignored while a clip records; otherwise the time and the bar shrink to fit the clips
            // that remain.
            if (!recorder.isRecording()) {
                recorder.deleteLastClip();
                showTime();
            }
        } else if (id == R.id.record_next) {
            next();
        } else if (id == R.id.record_back) {
            finish();
        }
    }

    private void startRecord() {
        // Refused with a toast once the clips already fill the limit.
        if (recorder.getDuration() >= options.durationMaxMs) {
            Toast.makeText(this, "已达到最长时间", Toast.LENGTH_SHORT).show();
            return;
        }
        recorder.start();
        recordButton.setActivated(true);
        handler.post(tick);
    }

    private void stopRecord() {
        // The pending tick is removed first so that none runs after the stop.
        handler.removeCallbacks(tick);
        try {
            recorder.stop();
        } catch (IOException e) {
            // A failed stop only shows a toast; the button and the time are reset all the same.
            Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
        }
        recordButton.setActivated(false);
        showTime();
    }

    private void next() {
        if (recorder.isRecording()) {
            stopRecord();
        }
        // A clip that is still recording is stopped first so that it is among the paths.
        List<String> clips = recorder.getClipPaths();
        if (clips.isEmpty()) {
            Toast.makeText(this, "请先拍摄视频", Toast.LENGTH_SHORT).show();
            return;
        }
        Project project = new Project();
        project.setCanvasSize(options.videoWidth, options.videoHeight);
        // Each clip starts at 0 and keeps its recorded length, matched to getClipDurations by
        // index.
        for (int i = 0; i < clips.size(); i++) {
            project.addClip(clips.get(i), 0, recorder.getClipDurations().get(i));
        }
        // The flag is set before the editor opens. The recorder finishes only when openEditor
        // could store the project; if it could not, the page stays open with its clips.
        QuPaiSdkUtils.isFromRecord = true;
        if (QuPaiSdkUtils.openEditor(this, project)) {
            finish();
        }
    }

    private void showTime() {
        long ms = recorder.getDuration();
        // Seconds with one decimal, truncated: 12345 ms gives 12 and 345 / 100 = 3, so "12.3s".
        // The bar is clamped to its max because the length may pass the limit before the tick
        // stops the clip.
        timeView.setText(String.format(Locale.US, "%d.%ds", ms / 1000, ms % 1000 / 100));
        progressBar.setProgress((int) Math.min(ms, options.durationMaxMs));
    }

    public static class Request extends SessionPageRequest {

        public Request(SessionClientFactory factory, Serializable data) {
            super(factory, data);
        }
    }
}
