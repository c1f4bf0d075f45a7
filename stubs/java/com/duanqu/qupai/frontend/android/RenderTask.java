// Stand-in for the video SDK's RenderTask (not served). The render engine (decoding, compositing,
// encoding) is not rebuilt: this task checks that every picture the scene content names can be
// loaded through the StageHost, reporting progress picture by picture, and then writes its output
// file, which holds the rendered scene description in place of encoded video.
package com.duanqu.qupai.frontend.android;

import android.graphics.Bitmap;
import android.net.Uri;

import com.duanqu.qupai.stage.android.StageHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RenderTask {

    public interface Progress {
        /** fraction runs from 0 to 1. */
        void onProgress(float fraction);
    }

    protected final StageHost stageHost;
    private String videoPixelFormat;
    private String videoOptions;
    private String muxerOptions;
    private String fileFormat = "mp4";
    private String content;
    private String baseURL;
    private String outputURL;

    public RenderTask(StageHost stageHost) {
        this.stageHost = stageHost;
    }

    public void setVideoPixelFormat(String format) {
        videoPixelFormat = format;
    }

    public void configureVideo(String options) {
        videoOptions = options;
    }

    public void configureMuxer(String options) {
        muxerOptions = options;
    }

    public void setFileFormat(String format) {
        fileFormat = format;
    }

    /** The scene JSON; pictures with relative URIs are looked up below baseURL. */
    public void setContent(String json, String extra, String baseURL) {
        this.content = json;
        this.baseURL = baseURL;
    }

    public void setOutputURL(String url) {
        outputURL = url;
    }

    /** Runs on the render thread. */
    public void render(Progress progress) throws Exception {
        JsonObject scene = new JsonParser().parse(content).getAsJsonObject();
        JsonArray images = scene.has("images") ? scene.getAsJsonArray("images") : new JsonArray();
        for (int i = 0; i < images.size(); i++) {
            String uri = images.get(i).getAsJsonObject().get("uri").getAsString();
            if (Uri.parse(uri).getScheme() == null && baseURL != null) {
                uri = Uri.withAppendedPath(Uri.parse(baseURL), uri).toString();
            }
            Bitmap bitmap = stageHost == null ? null : stageHost.resolveBitmap(uri);
            if (bitmap == null) {
                throw new IOException("cannot load picture " + uri);
            }
            bitmap.recycle();
            progress.onProgress((i + 1f) / (images.size() + 1f));
        }
        JsonObject out = new JsonObject();
        out.add("scene", scene);
        out.addProperty("fileFormat", fileFormat);
        out.addProperty("pixelFormat", videoPixelFormat);
        out.addProperty("video", videoOptions);
        out.addProperty("muxer", muxerOptions);
        writeOutput(out);
        progress.onProgress(1f);
    }

    private void writeOutput(JsonElement description) throws IOException {
        File file = new File(outputURL);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(description.toString().getBytes("UTF-8"));
        } finally {
            os.close();
        }
    }
}
