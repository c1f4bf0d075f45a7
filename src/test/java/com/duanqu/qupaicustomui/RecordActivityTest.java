/*
 * Drives the recorder from the SDK's entry point, through its clip limit, to the editor and back.
 * A plain activity calls Home2MediaRecorder, and RecordActivity is built from the intent that call
 * started. The test taps the record, delete and next buttons, advancing the main looper's clock
 * between taps. The project file handed to the editor is read back to check the clips kept, and
 * the editor built from that intent must start the recorder again on back.
 */
package com.duanqu.qupaicustomui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupaicustomui.editor.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class RecordActivityTest {

    @Test
    public void recordsClipsUpToTheLimitAndTheEditorGoesBackToTheRecorder() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        QuPaiSdkUtils.Home2MediaRecorder(home);
        RecordActivity page = Robolectric.buildActivity(RecordActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View record = page.findViewById(R.id.record_button);
        TextView time = (TextView) page.findViewById(R.id.record_time);

        page.findViewById(R.id.record_next).performClick();
        // Next is refused with a toast while no clip has been recorded.
        assertEquals("请先拍摄视频", ShadowToast.getTextOfLatestToast());

        record.performClick();
        // Two seconds of looper time between start and stop give the first clip 2.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        record.performClick();
        assertEquals("2.0s", time.getText().toString());
        record.performClick();
        // A second clip runs 20 s of looper time, but recording stops on its own at 15 s in total
        // (the button is no longer activated), so this clip holds 13 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(record.isActivated());
        assertEquals("15.0s", time.getText().toString());
        record.performClick();
        assertEquals("已达到最长时间", ShadowToast.getTextOfLatestToast());
        // Delete removes the last clip only, leaving the first 2 s.
        page.findViewById(R.id.record_delete).performClick();
        assertEquals("2.0s", time.getText().toString());

        page.findViewById(R.id.record_next).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(page.isFinishing());
        Project project = ProjectUtil.readProject(new File(edit.getData().getPath()), new JSONSupportImpl());
        assertEquals(1, project.getClips().size());
        // One clip of 2 s; the duration is in nanoseconds, 2 × 10^9.
        assertEquals(2000000000L, project.getDurationNano());

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
        editor.findViewById(R.id.btn_back).performClick();
        assertEquals(RecordActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }
}
