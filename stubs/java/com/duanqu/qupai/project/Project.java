// Stand-in for the video SDK's Project (not served): one video project as the stand-in engine
// keeps it in its project file: the clips, the canvas, the effects in use and the overlays.
package com.duanqu.qupai.project;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Project {

    /** One piece of a source video: [startNano, startNano + durationNano) of the file. */
    public static class Clip {
        public String path;
        public long startNano;
        public long durationNano;
    }

    /** A caption or sticker placed on the video. */
    public static class Overlay {
        public int assetType;
        public int assetId;
        public String content;
        public String text;
        public float x;
        public float y;
        public long startNano;
        public long endNano;
    }

    private int canvasWidth;
    private int canvasHeight;
    private long durationNano;
    private List<Clip> clips = new ArrayList<>();
    /** Active effect id by effect type ("3" = music, "4" = filter, "7" = mv). */
    private Map<String, Integer> effects = new HashMap<>();
    private float audioMixWeight = 0.5f;
    private List<Overlay> overlays = new ArrayList<>();
    private String uiMode;

    /** The stand-in keeps clip paths as given, so it needs no project folder to resolve them. */
    public void setProjectDir(File dir, File file) {
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    public long getDurationNano() {
        return durationNano;
    }

    /** Appends [startMs, startMs + durationMs) of the video at path; the project grows by it. */
    public void addClip(String path, long startMs, long durationMs) {
        Clip clip = new Clip();
        clip.path = path;
        clip.startNano = TimeUnit.MILLISECONDS.toNanos(startMs);
        clip.durationNano = TimeUnit.MILLISECONDS.toNanos(durationMs);
        clips.add(clip);
        durationNano += clip.durationNano;
    }

    public List<Clip> getClips() {
        return clips;
    }

    public Integer getEffect(int type) {
        return effects.get(String.valueOf(type));
    }

    public void setEffect(int type, Integer id) {
        if (id == null) {
            effects.remove(String.valueOf(type));
        } else {
            effects.put(String.valueOf(type), id);
        }
    }

    public float getAudioMixWeight() {
        return audioMixWeight;
    }

    public void setAudioMixWeight(float weight) {
        audioMixWeight = weight;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void setUIMode(UIMode mode) {
        uiMode = mode == null ? null : mode.name();
    }
}
