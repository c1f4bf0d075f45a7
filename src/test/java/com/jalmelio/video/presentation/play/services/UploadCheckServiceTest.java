/*
 * Robolectric test of UploadCheckService resuming an upload the app left unfinished. A saved
 * MxVideoPOJO record, keyed by the video path in the "upload" preferences, marks the interrupted
 * upload. The service is started once with no active network and once with the network restored.
 * Offline, the only expected work is cleanup: another video in the same folder that has no record
 * is removed, while the recorded video and its cover stay. Online, the record must be cleared, a
 * toast shown and a further check started, and the server must hold both files with the video
 * listed under the chosen topic.
 */
package com.jalmelio.video.presentation.play.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.duanqu.qupaicustomui.dao.bean.MxVideoPOJO;
import com.jalmelio.authlib.AppTestState;
import com.jalmelio.video.DownloadHelper;
import com.jalmelio.video.presentation.publish.activities.ContributeActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class UploadCheckServiceTest {

    /**
     * The action the service is started with; the test later looks for it among the started
     * services to prove the service asks to check again.
     */
    private static final String ACTION = "com.jalmelio.video.presentation.play.services.UploadCheckService";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
    }

    @Test
    public void thePendingUploadGoesUpWhenTheNetworkIsUpItsTopicIsJoinedAndStaleVideosAreDeleted() throws Exception {
        File dir = new File(DownloadHelper.getDownloadDir(), "video");
        dir.mkdirs();
        File made = write(new File(dir, "clip.mp4"), 30000);
        File cover = write(new File(dir, "clip.jpg"), 2000);
        File stale = write(new File(dir, "stale7.mp4"), 100);
        // The app was closed while the made video uploaded: its record stays, with the topic chosen.
        MxVideoPOJO video = new MxVideoPOJO();
        video.mOutputVideoPath = made.getPath();
        video.mOutputThumbPath = cover.getPath();
        video.topic = "滑板";
        // The record is stored under the video's path, the same key the offline assertion reads
        // back from the "upload" preferences.
        video.setSharedPreference(app, made.getPath(), video.VideoPOJOToString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the second start can restore it, while setting null
        // makes the service see no network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ServiceController<UploadCheckService> service = Robolectric.buildService(UploadCheckService.class,
                new Intent(ACTION).setPackage(app.getPackageName())).create().startCommand(0, 1);
        // An await on a condition that is already true is used here only to let the first start's
        // work go by before the files are checked.
        AppTestRunner.await(() -> true);
        assertFalse(stale.exists());
        assertTrue(made.exists() && cover.exists());
        // Offline, the saved record's join field must still be null, so nothing was joined yet.
        assertNull(MxVideoPOJO.JSONToVideoPOJO(app.getSharedPreferences("upload", 0).getString(made.getPath(), null)).join);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        service.startCommand(0, 2);
        // An empty "upload" preferences file means the service finished and removed every record.
        assertTrue(AppTestRunner.await(() -> app.getSharedPreferences("upload", 0).getAll().isEmpty()));
        assertEquals("视频已经在wifi下自动上传成功！", ShadowToast.getTextOfLatestToast());
        boolean checksAgain = false;
        // Drains every service start recorded for the app. Any one with the same action counts as
        // the service scheduling another check.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            checksAgain |= ACTION.equals(started.getAction());
        }
        assertTrue(checksAgain);

        // Finds the first entry in the topic's detail JSON whose cover lies under the upload path.
        // Its id and cover URL then lead to the stored files.
        Matcher item = Pattern.compile("\"id\":\"(v\\d+)\",\"cover\":\\{\"url\":\"([^\"]*/upload/cover-[^\"]*)\"")
                .matcher(ContributeActivityTest.server("https://search.example/json.php?do=Topic.Detail&id=t4"));
        assertTrue(item.find());
        // The byte comparison proves the served cover is exactly the local file, not merely that
        // some cover exists.
        assertArrayEquals(Files.readAllBytes(cover.toPath()), ContributeActivityTest.served(item.group(2)));
        Matcher file = Pattern.compile("\"video\":\"([^\"]*/upload/video-[^\"]*)\"")
                .matcher(ContributeActivityTest.server("https://videoapp.example/json.php?do=Video.Info&id=" + item.group(1)));
        assertTrue(file.find());
        assertArrayEquals(Files.readAllBytes(made.toPath()), ContributeActivityTest.served(file.group(1)));
    }

    /**
     * Seeding Random with the size makes each file's bytes the same on every run.
     */
    private static File write(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
