/*
 * Covers choosing a topic for a video, either from the player's menu or right after a made video
 * is published. The two static helpers, server and served, fetch from the app's server with the
 * signed-in token, and other tests reuse them to check stored state and files. Each test first
 * signs in and sets a known location, because the first suggestions are nearby places. The first
 * test moves from place suggestions to a keyword search and taps a result. The second publishes a
 * made video, checks its gallery row, and picks a topic before the upload completes.
 */
package com.jalmelio.video.presentation.publish.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.project.Project;
import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.utils.DeviceMediaStore;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.AppTestState;
import com.jalmelio.camera.demo.locationlib.LocationHelperTest;
import com.jalmelio.netlib.api.TokenInterceptor;
import com.jalmelio.video.DownloadHelper;
import com.jalmelio.video.presentation.play.Player;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;
import com.jalmelio.video.presentation.publish.pojo.SuggestWordPOJO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

@RunWith(AppTestRunner.class)
public class ContributeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The server's answer as its JSON text, asked as the signed-in user. */
    public static String server(String url) throws Exception {
        // The token is appended as another query parameter, so url must already carry a query
        // string; the bytes are decoded as UTF-8.
        return new String(served(url + "&token=" + AuthHelper.getToken()), "UTF-8");
    }

    /** What the server sends for a URL. */
    public static byte[] served(String url) throws Exception {
        // The URL goes through TokenInterceptor.toServer before opening, and the whole body is
        // read into memory.
        try (InputStream in = new URL(TokenInterceptor.toServer(url)).openStream()) {
            return in.readAllBytes();
        }
    }

    @Before
    public void signedInAndLocated() {
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        // A known location is set so the suggestions begin with places near it.
        LocationHelperTest.located();
    }

    @Test
    public void fromThePlayersMenuNearbyPlacesThenSuggestionsAndATappedOneJoinsTheVideo() throws Exception {
        String play = "https://videoapp.example/json.php?do=Video.Info&id=v5";
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("url", play)).setup().get();
        TextView desc = (TextView) player.findViewById(R.id.play_desc);
        // Waiting for the description ensures the video's info has loaded before the menu is
        // opened.
        assertTrue(AppTestRunner.await(() -> "还没想好要不要公开".equals(desc.getText().toString())));
        Player.menu(player, "投稿");
        Intent contribute = shadowOf(player).getNextStartedActivity();
        assertEquals(ContributeActivity.class.getName(), contribute.getComponent().getClassName());

        ContributeActivity page = Robolectric.buildActivity(ContributeActivity.class, AppTestState.delivered(contribute)).setup().get();
        ListView list = (ListView) page.findViewById(R.id.listView);
        // Five nearby places come first, each checked by how its name ends rather than by an exact
        // name.
        assertTrue(AppTestRunner.await(() -> list.getAdapter().getCount() == 5));
        for (int i = 0; i < 5; i++) {
            assertTrue(name(list, i).matches(".*(小学|中学|大学|学校|幼儿园)"));
        }
        ((EditText) page.findViewById(R.id.edtKeyword)).setText("萌");
        // After a keyword is typed, the list has two rows: the typed keyword itself first, then a
        // matching topic.
        assertTrue(AppTestRunner.await(() -> list.getAdapter().getCount() == 2 && "萌宠日常".equals(name(list, 1))));
        assertEquals("萌", name(list, 0));

        // Tapping the matched topic at position 1 closes the page, and the server's video info
        // then shows a join with status 1.
        list.performItemClick(null, 1, 1);
        assertTrue(AppTestRunner.await(page::isFinishing));
        assertEquals("投稿成功 n(*≧▽≦*)n", ShadowToast.getTextOfLatestToast());
        assertTrue(server(play).contains("\"join\":{\"status\":1"));
    }

    @Test
    public void aMadeVideoGoesToTheGalleryAndItsTopicChosenWhileItUploadsIsJoinedOnceItIsUp() throws Exception {
        File dir = new File(DownloadHelper.getDownloadDir(), "video");
        dir.mkdirs();
        File video = new File(dir, "made.mp4");
        File cover = new File(dir, "made.jpg");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[20000]);
        }
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[3000]);
        }
        // The installed DeviceMediaStore keeps the rows inserted into the gallery, so the
        // published row can be read back.
        DeviceMediaStore gallery = DeviceMediaStore.install();
        Project project = new Project();
        // A single clip from 0 to 6000 gives the 6000 expected as the row's duration.
        project.addClip(video.getPath(), 0, 6000);
        QuPaiSdkUtils.publishVideo(app, project, video.getPath(), new String[]{cover.getPath()});
        ContentValues row = gallery.rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).get(0);
        assertEquals(video.getPath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("video/mp4", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(Long.valueOf(6000), row.getAsLong(MediaStore.Video.Media.DURATION));
        // DATE_ADDED is in seconds, so the current time is divided by 1000 and a minute of slack
        // is allowed.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - row.getAsLong(MediaStore.MediaColumns.DATE_ADDED)) < 60);
        // The topic is chosen before the upload's answer is handled (nothing runs the main thread).
        Intent contribute = shadowOf(app).getNextStartedActivity();
        // Only create is run, which is enough to find the views and tap send.
        ContributeActivity page = Robolectric.buildActivity(ContributeActivity.class, AppTestState.delivered(contribute)).create().get();
        ((EditText) page.findViewById(R.id.edtKeyword)).setText("滑板");
        page.findViewById(R.id.tvSend).performClick();
        assertTrue(page.isFinishing());

        // An empty upload store means the upload finished, and a cover from the upload path in the
        // topic shows the earlier topic choice was applied.
        assertTrue(AppTestRunner.await(() -> app.getSharedPreferences("upload", 0).getAll().isEmpty()));
        String topic = server("https://search.example/json.php?do=Topic.Detail&id=t4");
        assertTrue(topic, topic.contains("/files/upload/cover-"));
    }

    /**
     * Reads a suggestion row's name from the adapter's item rather than from its view.
     */
    private static String name(ListView list, int i) {
        return ((SuggestWordPOJO) list.getAdapter().getItem(i)).name;
    }
}
