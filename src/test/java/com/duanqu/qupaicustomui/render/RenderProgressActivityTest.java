/*
 * Checks two ways the render screen, started by the editor's next button, fails. In one, the video
 * library's licence refuses the export. In the other, the project file named by the intent's data
 * is gone. In both cases the screen finishes with RESULT_CANCELED and a failure toast. For the
 * licence case the test also expects an empty output folder, no video rows in the test media
 * store, empty upload preferences and no further started screen.
 */
package com.duanqu.qupaicustomui.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.duanqu.qupaicustomui.QuPaiSdkUtils;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.editor.EditorActivity;
import com.duanqu.qupaicustomui.editor.EditorActivityTest;
import com.duanqu.qupaicustomui.utils.DeviceMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class RenderProgressActivityTest {

    @Test
    public void theEditorsExportIsRefusedByTheVideoSdksLicenceAndNothingIsMadeOrPublished() throws Exception {
        // Installed before the editor opens so any insert into the media store during the export
        // is recorded and visible through rows().
        DeviceMediaStore gallery = DeviceMediaStore.install();
        EditorActivity editor = EditorActivityTest.open(true);
        editor.findViewById(R.id.btn_next).performClick();
        Intent render = shadowOf(editor).getNextStartedActivity();
        RenderProgressActivity page = Robolectric.buildActivity(RenderProgressActivity.class, render).setup().get();
        // Finishing is polled here, unlike the unreadable-project case below, where the screen has
        // already finished by the end of setup.
        assertTrue(AppTestRunner.await(page::isFinishing));
        assertEquals("转码失败:licence refused: invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertArrayEquals(new String[0], QuPaiSdkUtils.getVideoOutputDir(page).list());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(gallery.rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).isEmpty());
        assertTrue(page.getSharedPreferences("upload", 0).getAll().isEmpty());
    }

    @Test
    public void aProjectThatCannotBeReadEndsTheRenderAsFailed() throws Exception {
        EditorActivity editor = EditorActivityTest.open(false);
        editor.findViewById(R.id.btn_next).performClick();
        Intent render = shadowOf(editor).getNextStartedActivity();
        // The intent's data URI carries the project file's path. Deleting that file before setup
        // leaves the screen nothing to read.
        assertTrue(new File(render.getData().getPath()).delete());
        RenderProgressActivity page = Robolectric.buildActivity(RenderProgressActivity.class, render).setup().get();
        assertTrue(page.isFinishing());
        assertEquals("转码失败:工程文件无法读取", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
