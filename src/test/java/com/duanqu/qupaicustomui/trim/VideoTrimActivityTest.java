/*
 * Drives the trim screen with arrow-key presses on its start and end seek bars and reads the shown
 * range after each step. A request for a 20 s clip opens the screen from a plain host activity.
 * The test moves the bars into an empty range, which is refused with a toast, and then into a 1 s
 * range from 14 s. The next button must then start the editor with a project file holding that
 * clip, start and length, and finish the screen with RESULT_OK.
 */
package com.duanqu.qupaicustomui.trim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.editor.EditorActivity;
import com.duanqu.qupaicustomui.engine.session.VideoSessionClientFactoryImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class VideoTrimActivityTest {

    /** A user's presses of the bar's arrow key (one press moves a twentieth of the bar: 1 s here). */
    private static void press(SeekBar bar, int keyCode, int times) {
        // Each press is sent straight to onKeyDown, as a focused bar would receive it, so the
        // bar's key step moves its progress.
        for (int i = 0; i < times; i++) bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void theRangeChosenWithinItsLimitsGoesToTheEditor() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String path = new File(from.getFilesDir(), "long.mp4").getPath();
        // Only the path and a duration of 20000 ms are handed in. The trim screen's intent is then
        // taken from the host activity's started intents.
        new VideoTrimActivity.Request(new VideoSessionClientFactoryImpl(), null).setPath(path).setDuration(20000).startForResult(from, 1);
        VideoTrimActivity page = Robolectric.buildActivity(VideoTrimActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        SeekBar start = (SeekBar) page.findViewById(R.id.trim_start);
        SeekBar end = (SeekBar) page.findViewById(R.id.trim_end);
        TextView range = (TextView) page.findViewById(R.id.trim_range);
        // The opening range spans 15 s from the start, shorter than the 20 s clip.
        assertEquals("0.0s - 15.0s", range.getText().toString());

        // Three presses move the end from 15 to 18 s, and the start follows to 3 s, keeping the 15
        // s span.
        press(end, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        assertEquals("3.0s - 18.0s", range.getText().toString());
        // Seventeen presses take the start from 3 to 20 s. The end stays at the clip's 20 s,
        // leaving an empty range.
        press(start, KeyEvent.KEYCODE_DPAD_RIGHT, 17);
        assertEquals("20.0s - 20.0s", range.getText().toString());
        page.findViewById(R.id.trim_next).performClick();
        // An empty range is refused with a toast.
        assertEquals("请选择视频片段", ShadowToast.getTextOfLatestToast());
        // Two presses bring the start to 18 s. Five presses on the end then bring it from 20 to 15
        // s, below the start, and the shown range becomes 14 to 15 s.
        press(start, KeyEvent.KEYCODE_DPAD_LEFT, 2);
        press(end, KeyEvent.KEYCODE_DPAD_LEFT, 5);
        assertEquals("14.0s - 15.0s", range.getText().toString());

        page.findViewById(R.id.trim_next).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        Project project = ProjectUtil.readProject(new File(edit.getData().getPath()), new JSONSupportImpl());
        assertEquals(path, project.getClips().get(0).path);
        // Times are in nanoseconds: 14 s is 14,000,000,000 ns and the 1 s length is 1,000,000,000
        // ns.
        assertEquals(14000000000L, project.getClips().get(0).startNano);
        assertEquals(1000000000L, project.getDurationNano());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        // The editor was reached by trimming, not from the recorder, so this flag is expected to
        // be false.
        assertTrue(!QuPaiSdkUtils.isFromRecord);
    }
}
