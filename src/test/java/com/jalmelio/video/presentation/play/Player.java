package com.jalmelio.video.presentation.play;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalmelio.authlib.AppTestState;
import com.jalmelio.netlib.api.TokenInterceptor;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;
import com.jalmelio.video.presentation.search.activity.TopicDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player as a user reaches it: a tap on a video in a topic's grid, through the router's play
 * route. The host's part: the MediaPlayer is the device (the stand-in's video, 8.5 s long, which
 * it reports fully buffered), and reads of the stand-in server's state through its own API.
 */
public final class Player {
    public static final int DURATION = 8500;
    public static MediaPlayer device;

    /** The intent of a tap on the video at `index` of the topic's grid. */
    public static Intent tap(String topic, int index) {
        TopicDetailActivity grid = Robolectric.buildActivity(TopicDetailActivity.class, new Intent(app(), TopicDetailActivity.class)
                .putExtra("url", "https://search.example/json.php?do=Topic.Detail&id=" + topic)).setup().get();
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.listView);
        assertTrue(AppTestRunner.await(() -> list.getChildCount() > index));
        list.getChildAt(index).findViewById(R.id.iv_recommend).performClick();
        return shadowOf(grid).getNextStartedActivity();
    }

    public static VideoPlayerActivity open(String topic, int index) {
        return open(tap(topic, index)).get();
    }

    /** The same for the demo user, signed in. */
    public static VideoPlayerActivity openSignedIn(String topic, int index) {
        Intent tap = tap(topic, index);
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        return open(tap).get();
    }

    /** Starts the player and waits until its video plays. */
    public static ActivityController<VideoPlayerActivity> open(Intent intent) {
        device = null;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TokenInterceptor.toServer("https://videoapp.example/files/video/sample.mp4")),
                new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> device = player);
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        assertTrue(AppTestRunner.await(() -> device != null && shadowOf(device).isPrepared()));
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(device, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(device, 100);
        assertTrue(device.isPlaying());
        return player;
    }

    /** Lets `ms` of time pass on the main thread. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the more menu and taps its row titled `title`; gives the titles of its rows. */
    public static List<String> menu(Activity player, String title) {
        player.findViewById(R.id.play_more).performClick();
        ListView rows = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_item_popupwindow)).getText().toString());
        }
        int at = titles.indexOf(title);
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        return titles;
    }

    /** The server's like count of a video. */
    public static int likes(String video) {
        return api("https://api.example/user.php?do=Video.LikeUser&id=" + video)
                .getAsJsonObject().getAsJsonObject("meta").get("total").getAsInt();
    }

    /** The `data` of a GET of the stand-in server (null for a refusal). */
    public static JsonElement api(String url) {
        try (InputStreamReader in = new InputStreamReader(new URL(TokenInterceptor.toServer(url)).openStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject().get("data");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
