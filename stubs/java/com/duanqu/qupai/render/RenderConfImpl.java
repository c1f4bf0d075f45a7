// Stand-in for the video SDK's RenderConfImpl (not served). The render engine is not rebuilt: the
// movie export copies the project's first clip as the output movie (no effects are burnt in), and
// the cover export writes one JPEG per cover from the clip's frames (a plain picture when the
// device cannot decode a frame). Progress, errors and completion reach the listener as
// RenderTaskManager reports them.
package com.duanqu.qupai.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.duanqu.qupai.effect.ThumbnailFetcher;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.frontend.android.RenderTask;
import com.duanqu.qupai.project.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class RenderConfImpl implements RenderConf {

    private final VideoSessionClient client;
    private final Project project;
    private final RenderTaskManager manager;
    private final String outputPath;
    private final String thumbnailPath;
    private int[] thumbnailRange;
    private int[] exportRange;

    public RenderConfImpl(Context context, VideoSessionClient client, Project project) {
        this.client = client;
        this.project = project;
        this.manager = new RenderTaskManager(context);
        this.outputPath = client.getCreateInfo().getOutputVideoPath();
        this.thumbnailPath = client.getCreateInfo().getOutputThumbnailPath();
    }

    @Override
    public void enableExportThumbnailTask(int from, int to) {
        thumbnailRange = new int[]{from, to};
    }

    @Override
    public void enableExportTask(int from, int to) {
        exportRange = new int[]{from, to};
    }

    @Override
    public void renderStart() {
        if (thumbnailRange != null && thumbnailPath != null) {
            manager.addTask(new ThumbnailTask(), thumbnailRange[0], thumbnailRange[1]);
        }
        if (exportRange != null) {
            manager.addTask(new ExportTask(), exportRange[0], exportRange[1]);
        }
        manager.start();
    }

    /** The export copies the clip as it is, so its length and frame rate are the clip's own. */
    @Override
    public void setDurationLimit(long durationMs) {
    }

    @Override
    public void setVideoFrameRate(int frameRate) {
    }

    @Override
    public void setOnRenderTaskListener(RenderTaskManager.OnRenderTaskListener listener) {
        manager.setOnRenderTaskListener(listener);
    }

    @Override
    public String getRenderOutputFilePath() {
        return outputPath;
    }

    @Override
    public String getExportThumbnailPath() {
        return thumbnailPath;
    }

    private Project.Clip firstClip() throws IOException {
        if (project.getClips().isEmpty()) {
            throw new IOException("project has no clip");
        }
        Project.Clip clip = project.getClips().get(0);
        if (clip.path == null || !new File(clip.path).isFile()) {
            throw new IOException("clip not found: " + clip.path);
        }
        return clip;
    }

    private static void ensureParent(File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    private class ExportTask extends RenderTask {
        ExportTask() {
            super(null);
        }

        @Override
        public void render(Progress progress) throws Exception {
            Project.Clip clip = firstClip();
            File src = new File(clip.path);
            File dst = new File(outputPath);
            ensureParent(dst);
            long total = Math.max(1, src.length());
            long done = 0;
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    progress.onProgress((float) done / total);
                }
            } finally {
                in.close();
                out.close();
            }
            progress.onProgress(1f);
        }
    }

    private class ThumbnailTask extends RenderTask {
        ThumbnailTask() {
            super(null);
        }

        @Override
        public void render(Progress progress) throws Exception {
            Project.Clip clip = firstClip();
            ThumbnailExportOptions options = client.getCreateInfo().getThumbnailExportOptions();
            int count = options == null ? 1 : Math.max(1, options.count);
            long durationUs = TimeUnit.NANOSECONDS.toMicros(clip.durationNano);
            long startUs = TimeUnit.NANOSECONDS.toMicros(clip.startNano);
            for (int i = 0; i < count; i++) {
                long timeUs = startUs + durationUs * i / count;
                Bitmap frame = ThumbnailFetcher.frameAt(clip.path, timeUs);
                if (frame == null) {
                    int w = options == null || options.width <= 0 ? 320 : options.width;
                    int h = options == null || options.height <= 0 ? 320 : options.height;
                    frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(Color.DKGRAY);
                }
                File file = new File(String.format(thumbnailPath, i + 1));
                ensureParent(file);
                OutputStream out = new FileOutputStream(file);
                try {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                    frame.recycle();
                }
                progress.onProgress((i + 1f) / count);
            }
        }
    }
}
