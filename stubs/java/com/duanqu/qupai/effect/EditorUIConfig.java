// Stand-in for the video SDK's EditorUIConfig (not served): what the editor engine is given by the
// editor screen (where overlays and the timeline go, the asset store, the fonts, the overlay
// defaults).
package com.duanqu.qupai.effect;

import android.app.Activity;
import android.view.ViewGroup;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.FontResolver;

public class EditorUIConfig {

    Activity activity;
    AssetRepository assetRepository;
    FontResolver fontResolver;
    ViewGroup overlayLayout;
    ViewGroup timelineLayout;
    int timelineEditUIStart;
    int timelineEditUIEnd;
    int timelineEditUIMask;
    int timelineEditUIBackground;
    boolean showTextLabel;
    int durationOneshot = 3000;

    private EditorUIConfig() {
    }

    public ViewGroup getOverlayLayout() {
        return overlayLayout;
    }

    public AssetRepository getAssetRepository() {
        return assetRepository;
    }

    public FontResolver getFontResolver() {
        return fontResolver;
    }

    public boolean isShowTextLabel() {
        return showTextLabel;
    }

    /** How long (ms) a new overlay shows. */
    public int getDurationOneshot() {
        return durationOneshot;
    }

    public static class EditorUIConfigBuilder {
        private final EditorUIConfig config = new EditorUIConfig();

        public EditorUIConfigBuilder setActivity(Activity activity) {
            config.activity = activity;
            return this;
        }

        public EditorUIConfigBuilder setAssetRepository(AssetRepository repository) {
            config.assetRepository = repository;
            return this;
        }

        public EditorUIConfigBuilder setFontResolver(FontResolver resolver) {
            config.fontResolver = resolver;
            return this;
        }

        public EditorUIConfigBuilder setOverlayLayout(ViewGroup layout) {
            config.overlayLayout = layout;
            return this;
        }

        public EditorUIConfigBuilder setTimelineLayout(ViewGroup layout) {
            config.timelineLayout = layout;
            return this;
        }

        public EditorUIConfigBuilder setTimelineEditUIStart(int res) {
            config.timelineEditUIStart = res;
            return this;
        }

        public EditorUIConfigBuilder setTimelineEditUIEnd(int res) {
            config.timelineEditUIEnd = res;
            return this;
        }

        public EditorUIConfigBuilder setTimelineEditUIMask(int res) {
            config.timelineEditUIMask = res;
            return this;
        }

        public EditorUIConfigBuilder setTimelineEditUIBackground(int res) {
            config.timelineEditUIBackground = res;
            return this;
        }

        public EditorUIConfigBuilder setShowTextLabel(boolean show) {
            config.showTextLabel = show;
            return this;
        }

        public EditorUIConfigBuilder setDurationOneshot(int durationMs) {
            config.durationOneshot = durationMs;
            return this;
        }

        public EditorUIConfig build() {
            return config;
        }
    }
}
