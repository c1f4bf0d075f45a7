/*
 * Three Robolectric tests of the media picker and picture-movie code. In video mode, the rows come
 * from DeviceMediaStore entries whose files exist, show their duration as m:ss, and a tapped row
 * opens the trimmer. In picture mode, choices are numbered in tap order and renumbered when one is
 * dropped, and making a movie ends in a licence error toast. The last test checks ImageFadeScene's
 * fade timing and decode sampling, and that a render error reaches PhotoComposeCallback.onError.
 */
package com.duanqu.qupaicustomui.photolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.duanqu.qupai.bean.PhotoModule;
import com.duanqu.qupai.license.LicenseMessage;
import com.duanqu.qupai.photo.PhotoComposeCallback;
import com.duanqu.qupai.photo.PhotoComposeTaskImpl;
import com.duanqu.qupai.scene.ImageFadeScene;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.engine.session.VideoSessionClientFactoryImpl;
import com.duanqu.qupaicustomui.trim.VideoTrimActivity;
import com.duanqu.qupaicustomui.utils.DeviceMediaStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class VideoPhotoMergeActivityTest {

    /**
     * 1 KiB is written so the file exists and has content, placed under DCIM on external storage.
     */
    private static File file(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1024]);
        }
        return f;
    }

    /**
     * Layout has to run first, or the RecyclerView would have no children to return.
     */
    private static View item(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(i);
    }

    private static String text(RecyclerView list, int i) {
        return ((TextView) item(list, i).findViewById(R.id.media_text)).getText().toString();
    }

    @Test
    public void theDevicesVideosAreListedAndOneGoesToTheTrimmer() throws Exception {
        DeviceMediaStore store = DeviceMediaStore.install();
        File clip = file("clip.mp4");
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip.getPath(), MediaStore.Video.Media.DURATION, 68000);
        // gone.mp4 is registered but never created. The count of 1 expected later means store
        // entries without a file are left out.
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(clip.getParent(), "gone.mp4").getPath(), MediaStore.Video.Media.DURATION, 1000);

        VideoPhotoMergeActivity page = Robolectric.buildActivity(VideoPhotoMergeActivity.class,
                new Intent().putExtra("type", VideoPhotoMergeActivity.TYPE_VIDEO)).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.media_list);
        assertTrue(AppTestRunner.await(() -> list.getAdapter().getItemCount() == 1));
        // 68000 ms is 68 s, which is 1 minute and 8 seconds, shown as 1:08.
        assertEquals("1:08", text(list, 0));
        item(list, 0).performClick();
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(clip.getPath(), shadowOf((VideoView) trim.findViewById(R.id.trim_video)).getVideoPath());
        // The expected range ends at 15.0 s even though the clip lasts 68 s.
        assertEquals("0.0s - 15.0s", ((TextView) trim.findViewById(R.id.trim_range)).getText().toString());
    }

    @Test
    public void aPictureMovieOfThePicturesChosenIsRefusedByTheLicence() throws Exception {
        DeviceMediaStore store = DeviceMediaStore.install();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file(name).getPath(),
                    MediaStore.Images.Media.WIDTH, 640, MediaStore.Images.Media.HEIGHT, 480);
        }
        VideoPhotoMergeActivity page = Robolectric.buildActivity(VideoPhotoMergeActivity.class,
                new Intent().putExtra("type", VideoPhotoMergeActivity.TYPE_PICTURE)).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.media_list);
        assertTrue(AppTestRunner.await(() -> list.getAdapter().getItemCount() == 3));
        View make = page.findViewById(R.id.titlebar_right);
        // Pressing make with nothing chosen should only show the choose-a-picture toast.
        make.performClick();
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

        // Tapping item 2 and then item 0 numbers them 1 and 2 in tap order.
        item(list, 2).performClick();
        item(list, 0).performClick();
        assertEquals("1", text(list, 2));
        assertEquals("2", text(list, 0));
        // Dropping item 2 moves item 0 up to 1 and hides the label on item 2.
        item(list, 2).performClick();
        assertEquals("1", text(list, 0));
        assertEquals(View.GONE, item(list, 2).findViewById(R.id.media_text).getVisibility());

        // With item 0 chosen, composing fails with ERROR_INVALID as a toast. No progress dialog
        // appears and no activity starts.
        make.performClick();
        assertEquals("图片电影制作失败：ERROR_INVALID", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aPictureMoviesScenePicturesFadeInOrderAndDecodeSampledAndARenderErrorReachesTheCaller() throws Exception {
        // The last two arguments to load, 3 and 1, are passed as they stand.
        PhotoModule photo = new PhotoModule("/p.jpg", 1920, 1080);
        JSONArray images = new JSONObject(new ImageFadeScene().load(720, 720, Arrays.asList(photo, photo), 3, 1)).getJSONArray("images");
        JSONArray times = images.getJSONObject(1).getJSONArray("alphaTimes");
        // The second image's alpha keyframe times must rise strictly.
        for (int i = 1; i < times.length(); i++) {
            assertTrue(times.toString(), times.getDouble(i - 1) < times.getDouble(i));
        }
        // The fifth keyframe falls exactly on the image's end time.
        assertEquals(images.getJSONObject(1).getDouble("end"), times.getDouble(4), 0);
        // The 1920×1080 picture is to be decoded at half size for the 720×720 scene.
        assertTrue(images.getJSONObject(0).getString("uri").endsWith("&sample-size=2"));

        // The one-element array lets the anonymous callback hand the message back to the test.
        String[] heard = new String[1];
        PhotoComposeTaskImpl task = new PhotoComposeTaskImpl(RuntimeEnvironment.getApplication(),
                new VideoSessionClientFactoryImpl().createSessionClient(RuntimeEnvironment.getApplication()));
        task.setPhotoComposeCallback(new PhotoComposeCallback() {
            public void onProgress(int progress) {
            }

            public void onComplete(long durationMs) {
            }

            public void onError(String message) {
                heard[0] = message;
            }
        });
        // The error message must reach onError unchanged, and await allows for it arriving after
        // this call returns.
        task.onRenderTaskError(new LicenseMessage("编码失败"));
        assertTrue(AppTestRunner.await(() -> "编码失败".equals(heard[0])));
    }
}
