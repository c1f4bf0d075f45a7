package com.duanqu.qupaicustomui.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.dao.bean.MxVideoPOJO;
import com.duanqu.qupaicustomui.editor.EditorActivity;
import com.duanqu.qupaicustomui.editor.EditorActivityTest;
import com.duanqu.qupaicustomui.utils.DeviceMediaStore;
import com.jalmelio.video.presentation.publish.activities.ContributeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class RenderProgressActivityTest {

    /** The render page as the editor's next opens it, and the project it renders. */
    private static Intent next(EditorActivity editor) {
        editor.findViewById(R.id.btn_next).performClick();
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void theRenderRunsToItsEndAndTheMovieGoesToTheGalleryAndToPublishing() throws Exception {
        DeviceMediaStore gallery = DeviceMediaStore.install();
        Intent render = next(EditorActivityTest.open(true));
        Project project = ProjectUtil.readProject(new File(render.getData().getPath()), new JSONSupportImpl());
        RenderProgressActivity page = Robolectric.buildActivity(RenderProgressActivity.class, render).setup().get();
        assertTrue(AppTestRunner.await(page::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(100, ((ProgressBar) page.findViewById(R.id.render_progress)).getProgress());
        assertEquals("100%", ((TextView) page.findViewById(R.id.render_text)).getText().toString());

        Intent publish = shadowOf(page).getNextStartedActivity();
        assertEquals(ContributeActivity.class.getName(), publish.getComponent().getClassName());
        MxVideoPOJO video = publish.getParcelableExtra("video");
        File movie = new File(video.mOutputVideoPath);
        assertArrayEquals(Files.readAllBytes(new File(project.getClips().get(0).path).toPath()), Files.readAllBytes(movie.toPath()));
        assertTrue(new File(video.mOutputThumbPath).length() > 0);
        assertTrue(page.getSharedPreferences("upload", 0).contains(movie.getPath()));

        ContentValues row = gallery.rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).get(0);
        assertEquals(movie.getPath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("video/mp4", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(Long.valueOf(6000), row.getAsLong(MediaStore.Video.Media.DURATION));
    }

    @Test
    public void aRenderThatFailsShowsTranscodingFailedWithItsMessage() throws Exception {
        DeviceMediaStore gallery = DeviceMediaStore.install();
        Intent render = next(EditorActivityTest.open(false));
        String clip = ProjectUtil.readProject(new File(render.getData().getPath()), new JSONSupportImpl()).getClips().get(0).path;
        new File(clip).delete();
        RenderProgressActivity page = Robolectric.buildActivity(RenderProgressActivity.class, render).setup().get();
        assertTrue(AppTestRunner.await(page::isFinishing));
        assertEquals("转码失败:clip not found: " + clip, ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(gallery.rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }
}
