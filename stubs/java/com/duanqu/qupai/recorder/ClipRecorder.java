// Stand-in for the video SDK's recorder (not served). The camera and the encoder are devices and
// are not rebuilt: a recording is timed by the clock, and each stop leaves a clip file (with no
// camera frames in it) in the recorder's folder, with its length.
package com.duanqu.qupai.recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClipRecorder {

    private final File dir;
    private final List<String> clipPaths = new ArrayList<>();
    private final List<Long> clipDurations = new ArrayList<>();
    private long startedAt = -1;

    public ClipRecorder(File dir) {
        this.dir = dir;
    }

    public boolean isRecording() {
        return startedAt >= 0;
    }

    public void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    /** Ends the clip being recorded; returns its length in ms. */
    public long stop() throws IOException {
        if (startedAt < 0) {
            return 0;
        }
        long duration = SystemClock.elapsedRealtime() - startedAt;
        startedAt = -1;
        dir.mkdirs();
        File clip = new File(dir, "clip_" + (clipPaths.size() + 1) + ".mp4");
        new FileOutputStream(clip).close();
        clipPaths.add(clip.getPath());
        clipDurations.add(duration);
        return duration;
    }

    /** Length of all clips, with the one being recorded, in ms. */
    public long getDuration() {
        long total = 0;
        for (long d : clipDurations) {
            total += d;
        }
        if (startedAt >= 0) {
            total += SystemClock.elapsedRealtime() - startedAt;
        }
        return total;
    }

    public List<String> getClipPaths() {
        return clipPaths;
    }

    public List<Long> getClipDurations() {
        return clipDurations;
    }

    public void deleteLastClip() {
        if (!clipPaths.isEmpty()) {
            new File(clipPaths.remove(clipPaths.size() - 1)).delete();
            clipDurations.remove(clipDurations.size() - 1);
        }
    }
}
