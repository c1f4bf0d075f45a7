// Stand-in for the video SDK's thumbnail fetcher (not served): a frame of the project at a time,
// read from the clip that covers it (null when the device cannot decode it).
package com.duanqu.qupai.effect;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.duanqu.qupai.project.Project;

import java.util.concurrent.TimeUnit;

public class ThumbnailFetcher {

    private final EditorService service;

    ThumbnailFetcher(EditorService service) {
        this.service = service;
    }

    /** Call off the main thread. */
    public Bitmap fetchThumbnail(long timeMs) {
        long t = TimeUnit.MILLISECONDS.toNanos(timeMs);
        for (Project.Clip clip : service.getProject().getClips()) {
            if (t < clip.durationNano) {
                return frameAt(clip.path, TimeUnit.NANOSECONDS.toMicros(clip.startNano + t));
            }
            t -= clip.durationNano;
        }
        return null;
    }

    /** The frame of the movie file at timeUs, or null when the device cannot decode it. */
    public static Bitmap frameAt(String path, long timeUs) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeUs);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
