// Stand-in for the video SDK's EditorUIConfig (not served): what the editor engine is given by the
// editor screen (where overlays go, the asset store, the fonts, the overlay defaults). The stand-in
// engine draws no timeline, so the timeline settings are not kept.
package com.duanqu.qupai.effect;

import android.app.Activity;
import android.view.ViewGroup;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.FontResolver;

public class EditorUIConfig {

    AssetRepository assetRepository;
    FontResolver fontResolver;
    ViewGroup overlayLayout;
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

        /** The engine takes the activity from EditorServiceFactory. */
        public EditorUIConfigBuilder setActivity(Activity activity) {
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
            return this;
        }

        public EditorUIConfigBuilder setTimelineEditUIStart(int res) {
            return this;
        }

        public EditorUIConfigBuilder setTimelineEditUIEnd(int res) {
            return this;
        }

        public EditorUIConfigBuilder setTimelineEditUIMask(int res) {
            return this;
        }

        public EditorUIConfigBuilder setTimelineEditUIBackground(int res) {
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
