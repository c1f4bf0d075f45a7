/*
 * Sends push messages to the app's receiver as broadcasts and checks their effects. User messages
 * set or raise the unread count, and a custom notification is posted with its title, text, large
 * icon and tap intent. A soft_update push starts the update check, and a tapped notification opens
 * its uri through EmptyActivity into the player. deliver builds each broadcast with the flags the
 * receiver reads, so one method stands for arrival, pass-through and tap.
 */
package com.jalmelio.video.misc.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.video.misc.prefs.PrefsManager;
import com.jalmelio.video.presentation.entry.EmptyActivity;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PushReceiverTest {

    /**
     * A deep link whose url parameter is percent-encoded; the player must get it decoded.
     */
    private static final String PLAY = "jalmelio://video/play?url=https%3A%2F%2Fvideoapp.example%2Fjson.php%3Fdo%3DVideo.Info%26id%3Dv1";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messagesRaiseTheCountNotifyStartTheUpdateCheckAndATapOpensTheUri() {
        // A count in the data sets the unread count outright.
        deliver("{\"type\":\"user_message\",\"data\":{\"count\":5}}", 1, false, false);
        assertEquals(5, AuthHelper.getUserAuthInfo(app).msgCount);
        // Without a count, a passed-through text message adds one: 5 becomes 6.
        deliver("{\"type\":\"user_message\",\"data\":{\"type\":\"text\",\"target\":\"user:1002\"}}", 2, false, true);
        assertEquals(6, AuthHelper.getUserAuthInfo(app).msgCount);
        // a tapped notification is not counted again
        deliver("{\"type\":\"user_message\",\"data\":{\"count\":9}}", 3, true, false);
        assertEquals(6, AuthHelper.getUserAuthInfo(app).msgCount);
        shadowOf(app).clearNextStartedActivities();

        // This notification also carries a count of 2, which replaces the 6.
        deliver("{\"type\":\"custom_notification\",\"uri\":\"" + PLAY + "\",\"data\":{\"count\":2},"
                + "\"custom\":{\"title\":\"新活动\",\"desc\":\"来看看\",\"imgUrl\":\"https://img.example/files/img/64b5f6.png\"}}", 4, false, true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the notification posted under id 4, the notifyId sent.
        assertTrue(AppTestRunner.await(() -> shadowOf(notifications).getNotification(4) != null));
        Notification shown = shadowOf(notifications).getNotification(4);
        assertEquals("新活动", shadowOf(shown).getContentTitle().toString());
        assertEquals("来看看", shadowOf(shown).getContentText().toString());
        assertTrue(shown.getLargeIcon() != null);
        // The intent saved inside the PendingIntent targets EmptyActivity and carries the deep
        // link as its data.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(EmptyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(PLAY, tap.getDataString());
        assertEquals(2, AuthHelper.getUserAuthInfo(app).msgCount);

        deliver("{\"type\":\"soft_update\"}", 5, false, true);
        // The update answer, version 120, lands in the same "data" preference that the update
        // tests read.
        assertTrue(AppTestRunner.await(() -> PrefsManager.getInstance().getString("data", "").contains("\"version_code\":120")));

        // Tapped and not passed through, so the receiver starts EmptyActivity instead of posting a
        // notification.
        deliver("{\"type\":\"custom_notification\",\"uri\":\"" + PLAY + "\"}", 4, true, false);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), opened.getComponent().getClassName());
        // Only created; that is enough for EmptyActivity to route the link and finish.
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, opened).create().get();
        Intent play = shadowOf(empty).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The encoded url parameter arrives decoded as the player's url extra.
        assertEquals("https://videoapp.example/json.php?do=Video.Info&id=v1", play.getStringExtra("url"));
        assertTrue(empty.isFinishing());
    }

    /**
     * As the push service hands a message to the app: arrived (or passed through), or its
     * notification tapped.
     */
    private void deliver(String content, int notifyId, boolean clicked, boolean passThrough) {
        // notified and clicked are both set from the one flag; passThrough is sent as 1 or 0.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra("content", content).putExtra("notifyId", notifyId).putExtra("notified", clicked)
                .putExtra("clicked", clicked).putExtra("passThrough", passThrough ? 1 : 0));
        AppTestRunner.await(() -> true);
    }
}
