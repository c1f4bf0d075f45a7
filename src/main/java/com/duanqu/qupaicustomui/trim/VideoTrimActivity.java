/*
 * Lets the user pick a start and an end on two seek bars counted in 100 ms steps. The pair is kept
 * within the session's maximum duration and, where the video allows, at least one second apart;
 * the range is shown and the preview seeks to the start. The length limit and canvas size come
 * from the session client's ProjectOptions, and the path and length come from the Request that
 * PageRequest.from returns. Next builds a Project with one clip of the chosen range and hands it
 * to QuPaiSdkUtils.openEditor, finishing with RESULT_OK only when that call returns true.
 */
package com.duanqu.qupaicustomui.trim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.duanqu.qupai.engine.session.PageRequest;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.SessionPageRequest;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * Picks the part of a video to edit: start and end (at most the session's length limit apart,
 * at least one second), previewed from the start; next opens the part in the editor.
 */
public class VideoTrimActivity extends FragmentActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * One seek bar step is 100 ms.
     */
    private static final int STEP_MS = 100;
    /**
     * The minimum gap of 1000 ms is 10 steps.
     */
    private static final int MIN_MS = 1000;

    private Request request;
    private ProjectOptions options;
    private VideoView videoView;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        request = (Request) PageRequest.from(this);
        options = request.getVideoSessionClient(this).getProjectOptions();

        videoView = (VideoView) findViewById(R.id.trim_video);
        startBar = (SeekBar) findViewById(R.id.trim_start);
        endBar = (SeekBar) findViewById(R.id.trim_end);
        rangeView = (TextView) findViewById(R.id.trim_range);
        findViewById(R.id.trim_back).setOnClickListener(this);
        findViewById(R.id.trim_next).setOnClickListener(this);

        // A 12,345 ms video gives 123 steps; a video under 100 ms still gets 1 step, so neither
        // bar has a max of 0.
        int steps = Math.max(1, request.getDuration() / STEP_MS);
        startBar.setMax(steps);
        endBar.setMax(steps);
        startBar.setProgress(0);
        // The end starts at the length limit or at the video's end, whichever is sooner; e.g.
        // durationMaxMs 8000 on 123 steps gives 80.
        endBar.setProgress((int) Math.min(steps, options.durationMaxMs / STEP_MS));
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        showRange();

        videoView.setVideoPath(request.getPath());
        videoView.start();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }

    private int startMs() {
        return startBar.getProgress() * STEP_MS;
    }

    private int endMs() {
        // Capped at the video's length in ms.
        return Math.min(request.getDuration(), endBar.getProgress() * STEP_MS);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The setProgress calls below report fromUser false, so correcting the other bar does not
        // come back in here.
        if (!fromUser) {
            return;
        }
        // With durationMaxMs 8000, max is 80 steps and min is 10.
        int max = (int) (options.durationMaxMs / STEP_MS);
        int min = MIN_MS / STEP_MS;
        if (seekBar == startBar) {
            int end = endBar.getProgress();
            if (end - progress > max) {
                // With a start of 0 and an end of 100, the end is pulled to 80. When start moves
                // to 75 with end 80, the end is pushed to 85, capped at the bar's max, so near the
                // video's end the gap can stay under min.
                endBar.setProgress(progress + max);
            } else if (end - progress < min) {
                endBar.setProgress(Math.min(endBar.getMax(), progress + min));
            }
        } else {
            int start = startBar.getProgress();
            if (progress - start > max) {
                startBar.setProgress(progress - max);
            } else if (progress - start < min) {
                // Clamped at 0, so near the video's start the gap can stay under min.
                startBar.setProgress(Math.max(0, progress - min));
            }
        }
        showRange();
        // The preview always follows the start, whichever bar moved.
        videoView.seekTo(startMs());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, playback restarts from the chosen start.
        videoView.seekTo(startMs());
        videoView.start();
    }

    private void showRange() {
        rangeView.setText(String.format(Locale.US, "%.1fs - %.1fs", startMs() / 1000f, endMs() / 1000f));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.trim_back) {
            finish();
        } else if (v.getId() == R.id.trim_next) {
            int start = startMs();
            int end = endMs();
            // A gap of zero or less, e.g. both bars on the last step, shows a toast and keeps the
            // page open.
            if (end - start <= 0) {
                Toast.makeText(this, "请选择视频片段", Toast.LENGTH_SHORT).show();
                return;
            }
            Project project = new Project();
            project.setCanvasSize(options.videoWidth, options.videoHeight);
            // The clip takes the start and its length in ms, not the end.
            project.addClip(request.getPath(), start, end - start);
            QuPaiSdkUtils.isFromRecord = false;
            // When openEditor returns false the page stays open with no result set.
            if (QuPaiSdkUtils.openEditor(this, project)) {
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }
    }

    /**
     * Carries the video path and its length; the setters return this so they can be chained.
     */
    public static class Request extends SessionPageRequest {

        private String path;
        private int duration;

        public Request(SessionClientFactory factory, Serializable data) {
            super(factory, data);
        }

        public Request setPath(String path) {
            this.path = path;
            return this;
        }

        /** Length of the video in ms. */
        public Request setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public String getPath() {
            return path;
        }

        public int getDuration() {
            return duration;
        }
    }
}
