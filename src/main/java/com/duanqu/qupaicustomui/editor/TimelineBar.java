/*
 * Shows a row of evenly spaced thumbnails of the timeline and moves a marker across it in step
 * with playback progress. onCreateView binds the views and starts a tick that repositions the
 * marker every 50 ms. The first render change that reports the render as ready starts one
 * background load of the thumbnails, which is handed back to the main thread. onDestory stops the
 * tick and recycles the shown bitmaps, and a load that finishes after that is recycled instead of
 * shown.
 */
package com.duanqu.qupaicustomui.editor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duanqu.qupai.effect.OnRenderChangeListener;
import com.duanqu.qupai.effect.RenderEditService;
import com.duanqu.qupai.effect.ThumbnailFetcher;
import com.duanqu.qupai.effect.TimelineEditService;
import com.duanqu.qupaicustomui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of frames of the project under the preview, with a marker that follows playback.
 */
public class TimelineBar implements OnRenderChangeListener {

    private static final int FRAME_COUNT = 8;
    private static final long TICK_MS = 50;

    private final TimelineEditService timelineEditService;
    private final ThumbnailFetcher thumbnailFetcher;
    /**
     * A main-looper handler, so the tick and showFrames run on the UI thread even when posted from
     * the loader thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the non-null bitmaps on screen, which onDestory recycles.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    private LinearLayout frameStrip;
    private View indicator;
    private boolean framesLoaded;
    private boolean destroyed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            moveIndicator();
            handler.postDelayed(this, TICK_MS);
        }
    };

    public TimelineBar(TimelineEditService timelineEditService, ThumbnailFetcher thumbnailFetcher) {
        this.timelineEditService = timelineEditService;
        this.thumbnailFetcher = thumbnailFetcher;
    }

    public void onCreateView(View root) {
        frameStrip = (LinearLayout) root.findViewById(R.id.timeline_thumbnails);
        indicator = root.findViewById(R.id.timeline_indicator);
        handler.post(tick);
    }

    @Override
    public void onRenderChange(RenderEditService service) {
        if (!framesLoaded && service.isRenderReady()) {
            loadFrames();
        }
    }

    private void loadFrames() {
        // Set before the thread starts, so later render changes never start a second load.
        framesLoaded = true;
        final float duration = timelineEditService.getTimelineDuration();
        new Thread("timeline-frames") {
            @Override
            public void run() {
                final List<Bitmap> loaded = new ArrayList<>();
                for (int i = 0; i < FRAME_COUNT; i++) {
                    // Frame i is taken at i/8 of the duration: with a duration of 8000, the frames
                    // are at 0, 1000, ... 7000, so the last frame falls one slot before the end.
                    loaded.add(thumbnailFetcher.fetchThumbnail((long) (duration * i / FRAME_COUNT)));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showFrames(loaded);
                    }
                });
            }
        }.start();
    }

    private void showFrames(List<Bitmap> loaded) {
        // A load that ends after onDestory, or before any view is bound, recycles its bitmaps
        // because nothing will show them.
        if (destroyed || frameStrip == null) {
            for (Bitmap b : loaded) {
                if (b != null) {
                    b.recycle();
                }
            }
            return;
        }
        frameStrip.removeAllViews();
        for (Bitmap b : loaded) {
            ImageView image = new ImageView(frameStrip.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (b != null) {
                image.setImageBitmap(b);
                frames.add(b);
            } else {
                image.setBackgroundColor(Color.DKGRAY);
            }
            // Width 0 with weight 1 gives every frame an equal share of the strip width.
            frameStrip.addView(image, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void moveIndicator() {
        if (indicator == null || frameStrip == null) {
            return;
        }
        float duration = timelineEditService.getTimelineDuration();
        float progress = duration <= 0 ? 0 : timelineEditService.getTimelineProgress() / duration;
        int range = frameStrip.getWidth() - indicator.getWidth();
        // Progress is clamped to 0..1 and scaled by the free width: an 800 px strip, a 20 px
        // marker and progress 0.5 give 390 px.
        indicator.setTranslationX(Math.max(0, range) * Math.min(1f, Math.max(0f, progress)));
    }

    public void onDestory() {
        destroyed = true;
        handler.removeCallbacks(tick);
        if (frameStrip != null) {
            frameStrip.removeAllViews();
        }
        for (Bitmap b : frames) {
            b.recycle();
        }
        frames.clear();
    }
}
