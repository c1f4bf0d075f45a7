package com.jalmelio.video.init;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Start-up steps of the main process that no library does for itself: the universal-image-loader
 * that the editor's lists and EditorActivity use.
 */
public class AppInitializer {

    private static class InstanceHolder {
        static final AppInitializer instance = new AppInitializer();
    }

    public static AppInitializer getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }
}
