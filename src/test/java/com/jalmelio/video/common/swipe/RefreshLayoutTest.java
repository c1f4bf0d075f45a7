/*
 * Drives a RefreshLayout with Robolectric touch events to check when a pull starts a refresh and
 * how the header opens and closes. The pull and release helpers rely on the header being child 0
 * and the content child 1, as both tests add them. pull sends a down event, then moves in 4-pixel
 * steps until a target is met. release lifts the finger and runs the main looper for a second, so
 * the settle animation finishes before the test asserts positions.
 */
package com.jalmelio.video.common.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

@RunWith(AppTestRunner.class)
public class RefreshLayoutTest {

    /** A finger pulling the layout down, to half the header's height or past it, still held. */
    public static void pull(RefreshLayout layout, boolean pastTheHeader) {
        View header = layout.getChildAt(0), content = layout.getChildAt(1);
        TextView status = (TextView) header.findViewById(R.id.statusText);
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the horizontal centre, 10 pixels below the content's top.
        float x = layout.getWidth() / 2f, y = content.getTop() + 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // At most 199 moves of 4 pixels each, so the finger travels up to 796 pixels; if the
        // target is never met, the loop ends with the finger still down.
        for (int i = 1; i < 200; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + 4 * i, 0));
            // Stops as soon as the target is met. Past the header, it waits for the status text to
            // switch to the release prompt. Otherwise it waits until the content has moved down
            // half the header's height, so the pull may overshoot by one 4-pixel step.
            if (pastTheHeader ? status.getText().toString().startsWith("放开我啦")
                    : content.getTop() >= header.getHeight() / 2) return;
        }
    }

    /** The finger lifted, and the header's animation played out. */
    public static void release(RefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        // The up event is sent at y = 10, wherever the pull ended.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, layout.getWidth() / 2f, 10, 0));
        // One second of looper time lets the header's open or close animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void onlyAPullPastTheHeaderRefreshesAndTheMessageThenClosesIt() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshLayout layout = new RefreshLayout(a);
        View header = LayoutInflater.from(a).inflate(R.layout.tm_common_refresh_header, layout, false);
        layout.addView(header);
        // Held in an array so the anonymous content view can read a value the test changes later.
        boolean[] scrolled = {false};
        View content = new View(a) {
            @Override
            public boolean canScrollVertically(int direction) {
                // Reports that it can scroll up only while the flag is set; the layout then leaves
                // the pull to the content.
                return direction < 0 && scrolled[0];
            }
        };
        layout.addView(content);
        a.setContentView(layout);
        // Runs the first layout pass, so header and content have their heights before any pull.
        shadowOf(Looper.getMainLooper()).idle();
        int[] refreshes = {0};
        layout.setOnRefreshListener(() -> refreshes[0]++);
        TextView status = (TextView) header.findViewById(R.id.statusText);

        pull(layout, false);
        assertEquals("再拉一下下(/ω＼)", status.getText().toString());
        assertTrue(content.getTop() > 0);
        release(layout);
        assertEquals(0, refreshes[0]);
        // A pull to half the header's height springs back to 0 without calling the listener.
        assertEquals(0, content.getTop());

        pull(layout, true);
        assertEquals("放开我啦（ﾟдﾟlll）", status.getText().toString());
        release(layout);
        assertEquals(1, refreshes[0]);
        assertEquals("找呀找呀…", status.getText().toString());
        // After a full pull, the refresh holds open with the content exactly one header height
        // down.
        assertEquals(header.getHeight(), content.getTop());
        // The message shows now and the layout closes after the 1000 ms delay; two seconds of
        // idling cover the delay plus the close animation.
        layout.refreshWithMessage(false, "好了", 1000);
        assertEquals("好了", status.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, content.getTop());
        assertEquals("再拉一下下(/ω＼)", status.getText().toString());

        // a content scrolled down takes the pull itself; a disabled layout takes none
        scrolled[0] = true;
        pull(layout, true);
        release(layout);
        scrolled[0] = false;
        layout.setEnabled(false);
        pull(layout, true);
        release(layout);
        // Neither the scrolled-content pull nor the disabled pull added a refresh, so the count
        // stays at the one from above.
        assertEquals(1, refreshes[0]);
        assertEquals(0, content.getTop());
    }

    @Test
    public void refreshingSetBeforeTheFirstLayoutStaysThroughATapAndAPaddedLayoutPullsBelowItsPadding() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshLayout layout = new RefreshLayout(a);
        View header = LayoutInflater.from(a).inflate(R.layout.tm_common_refresh_header, layout, false);
        View content = new View(a);
        layout.addView(header);
        layout.addView(content);
        // With a 30-pixel top padding, the content sits at 30 when closed and at 30 plus the
        // header's height when open.
        layout.setPadding(0, 30, 0, 0);
        // Set before the view is attached or laid out; the assertion below shows the open state
        // survives the first layout.
        layout.setRefreshing(true);
        a.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int open = 30 + header.getHeight();
        assertEquals(open, content.getTop());
        // a tap on a content that takes no touch leaves the refresh open
        long t = SystemClock.uptimeMillis();
        // Only a down, then the up from release, with no moves between them, at a point inside the
        // open content.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, open + 10, 0));
        release(layout);
        assertEquals(open, content.getTop());

        layout.setRefreshing(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(30, content.getTop());
        pull(layout, true);
        int top = content.getTop();
        assertTrue(top > open);
        // A layout pass while the finger is still down must keep the pulled offset, not reset it.
        layout.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(top, content.getTop());
    }
}
