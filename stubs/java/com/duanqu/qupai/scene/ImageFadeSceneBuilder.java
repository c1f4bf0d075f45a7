// Stand-in for the video SDK's ImageFadeSceneBuilder (not served): collects the pictures of a
// picture movie (when each shows, its alpha key frames and its motion rows of x, y, rotation,
// scale) and writes the scene as JSON for the render engine.
package com.duanqu.qupai.scene;

import com.duanqu.qupai.json.JSONSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageFadeSceneBuilder {

    static class Image {
        String uri;
        int width;
        int height;
        float start;
        float end;
        float[] alphaTimes;
        float[] alphas;
        float[] motion;
    }

    static class Scene {
        String template = "ImageFade";
        int width;
        int height;
        long frames;
        int frameRate;
        int frameRateBase;
        List<Image> images = new ArrayList<>();
    }

    private final JSONSupport json;
    private final Scene scene = new Scene();

    public ImageFadeSceneBuilder(JSONSupport json) {
        this.json = json;
    }

    public void setSize(int width, int height) {
        scene.width = width;
        scene.height = height;
    }

    /** Length in frames at frameRate / frameRateBase frames per second. */
    public void setDuration(long frames, int frameRate, int frameRateBase) {
        scene.frames = frames;
        scene.frameRate = frameRate;
        scene.frameRateBase = frameRateBase;
    }

    /** start, end and alphaTimes are in seconds. */
    public void addImage(String uri, int width, int height, float start, float end,
                         float[] alphaTimes, float[] alphas, float[] motion) {
        Image image = new Image();
        image.uri = uri;
        image.width = width;
        image.height = height;
        image.start = start;
        image.end = end;
        image.alphaTimes = alphaTimes;
        image.alphas = alphas;
        image.motion = motion;
        scene.images.add(image);
    }

    public String get() throws IOException {
        return json.writeValueAsString(scene);
    }
}
