/*
 * Supplies the export settings, project settings, asset repository and JSON support of a video
 * session. Each createSessionClient call builds a new Client on the application context. Its
 * constructor fixes the movie and thumbnail paths from the current time, so clients made at
 * different milliseconds write to different file names. The Client is also its own PageNavigator.
 * It handles only PAGE_MUSIC, which it opens by starting SelectNetMusicActivity for a result;
 * other pages are ignored.
 */
package com.duanqu.qupaicustomui.engine.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.PageNavigator;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.editor.music.activity.SelectNetMusicActivity;
import com.duanqu.qupaicustomui.provider.PackageAssetRepository;

import java.io.File;

/**
 * The app's video session: square 480 px videos of up to 15 s at 30 fps, exported as mp4 with one
 * cover picture into the app's video folder; assets from PackageAssetRepository; music from the
 * online music pages.
 */
public class VideoSessionClientFactoryImpl implements SessionClientFactory {

    /**
     * Width and height of the square canvas and the cover picture, in pixels.
     */
    static final int VIDEO_SIZE = 480;
    static final int FRAME_RATE = 30;
    /**
     * The longest project, 15000 ms, handed to ProjectOptions along with the size and the 30 fps
     * rate.
     */
    static final long DURATION_MAX_MS = 15000;

    @Override
    public VideoSessionClient createSessionClient(Context context) {
        // Using the application context keeps the client from holding on to the activity that
        // asked for it.
        return new Client(context.getApplicationContext());
    }

    private static class Client implements VideoSessionClient, PageNavigator {
        private final VideoSessionCreateInfo createInfo;
        private final ProjectOptions projectOptions;
        private final AssetRepository repository;
        private final JSONSupport json = new JSONSupportImpl();

        Client(Context context) {
            File dir = QuPaiSdkUtils.getVideoOutputDir(context);
            // The base name is "video_" followed by the current time in milliseconds; the movie
            // and the thumbnail share it.
            String name = "video_" + System.currentTimeMillis();
            // The export option strings are passed on as they are. The thumbnail path contains a
            // %d placeholder, so it is a pattern rather than one fixed file name.
            createInfo = new VideoSessionCreateInfo(
                    new MovieExportOptions("preset=veryfast;crf=23", "movflags=+faststart", "mp4"),
                    new ThumbnailExportOptions(1, VIDEO_SIZE, VIDEO_SIZE),
                    new File(dir, name + ".mp4").getPath(),
                    new File(dir, name + "_%d.jpg").getPath());
            projectOptions = new ProjectOptions(VIDEO_SIZE, VIDEO_SIZE, FRAME_RATE, DURATION_MAX_MS);
            repository = new PackageAssetRepository(context);
        }

        @Override
        public VideoSessionCreateInfo getCreateInfo() {
            return createInfo;
        }

        @Override
        public ProjectOptions getProjectOptions() {
            return projectOptions;
        }

        @Override
        public AssetRepository getAssetRepository() {
            return repository;
        }

        @Override
        public PageNavigator getPageNavigator() {
            // The client hands out itself as the navigator, so openPage below serves every page
            // request of this session.
            return this;
        }

        @Override
        public JSONSupport getJSONSupport() {
            return json;
        }

        @Override
        public void openPage(Activity from, int page, int requestCode) {
            // The caller's requestCode is passed through, so the result arrives in the caller's
            // onActivityResult with that code.
            if (page == PAGE_MUSIC) {
                from.startActivityForResult(new Intent(from, SelectNetMusicActivity.class), requestCode);
            }
        }
    }
}
