/*
 * Robolectric test that fills the emulated external storage with a camera folder, a non-video
 * file, a hidden folder and an empty folder. It then opens the folder browser from the merge
 * screen and walks through it: entering folders, the empty-folder message, the breadcrumbs, the
 * back key and the storage button. It also compares thumbnails taken from a stored frame with the
 * stock icon, and follows a tapped clip into the trimmer. The helpers lay the list out at a fixed
 * size before reading rows. Each check on content that loads later goes through
 * AppTestRunner.await.
 */
package com.duanqu.qupaicustomui.photolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.trim.VideoTrimActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class VideoFilesActivityTest {

    /**
     * The file is empty. The duration registered with the metadata shadow is what makes it
     * readable as a video of that many milliseconds.
     */
    private static File video(File dir, String name, int ms) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        new FileOutputStream(f).close();
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        return f;
    }

    /** The names the list shows, laid out, in order. */
    private static List<String> names(ViewGroup list) {
        // Laying out at 480 by 2000 makes the list attach its rows before they are read. Rows that
        // fall below that height would not be counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.icon_text)).getText().toString());
        }
        return names;
    }

    /** Taps the row of name (when given), then waits for the list to show shown. */
    private static void open(ViewGroup list, String name, String shown) {
        // If the name is not shown, indexOf gives -1, getChildAt returns null and the click
        // throws, so the row must already be on screen.
        if (name != null) list.getChildAt(names(list).indexOf(name)).performClick();
        // The names are compared in List.toString form, for example "[a.3gp, b.mp4]".
        assertTrue(shown, AppTestRunner.await(() -> names(list).toString().equals(shown)));
    }

    /** Waits for the storage root: its folders (DCIM shown as 相册), no hidden one. */
    private static void atRoot(ViewGroup list) {
        // containsAll leaves room for other entries at the root.
        assertTrue(AppTestRunner.await(() -> names(list).containsAll(Arrays.asList("Empty", "相册"))));
        assertFalse(names(list).contains(".hidden"));
    }

    /** The centre colour of the picture that Glide shows in the row's icon, once it shows one. */
    private static int shown(View row) {
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        // getCurrent looks through a wrapping drawable to the one it is currently showing.
        assertTrue(AppTestRunner.await(() -> icon.getDrawable() != null && icon.getDrawable().getCurrent() instanceof GlideBitmapDrawable));
        Bitmap shown = ((GlideBitmapDrawable) icon.getDrawable().getCurrent()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void foldersAndVideosBelowTheStorageRootAreBrowsedWithTheirSavedThumbnailsAndAVideoGoesToTheTrimmer() throws Exception {
        // The mounted state lets the activity read the storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File camera = new File(root, "DCIM/Camera");
        File clip = video(camera, "b.mp4", 5000);
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        // 2500000 µs is 2.5 s, the middle of the 5000 ms clip. The red 64×36 frame is what the
        // thumbnail for b.mp4 should come from.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 2500000L, frame);
        video(camera, "a.3gp", 3000);
        new File(camera, "notes.txt").createNewFile();
        new File(camera, "c.mp4").createNewFile(); // unreadable: no duration
        new File(root, ".hidden").mkdirs();
        new File(root, "Empty").mkdirs();

        VideoPhotoMergeActivity merge = Robolectric.buildActivity(VideoPhotoMergeActivity.class,
                new Intent().putExtra("type", VideoPhotoMergeActivity.TYPE_VIDEO)).setup().get();
        // The right title button on the merge screen starts the browser, and the browser is then
        // built from that started intent.
        merge.findViewById(R.id.titlebar_right).performClick();
        VideoFilesActivity page = Robolectric.buildActivity(VideoFilesActivity.class, shadowOf(merge).getNextStartedActivity()).setup().get();
        ViewGroup list = (ViewGroup) page.findViewById(R.id.mRecyclerView);
        ViewGroup crumbs = (ViewGroup) page.findViewById(R.id.scrollview_containt);
        TextView empty = (TextView) page.findViewById(R.id.tv_empty_msg);
        atRoot(list);
        // No breadcrumbs are shown at the storage root.
        assertEquals(0, crumbs.getChildCount());
        open(list, "Empty", "[]");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("没有视频", empty.getText().toString());
        // The left title button leads back from the empty folder to the root.
        page.findViewById(R.id.titlebar_left).performClick();
        atRoot(list);
        // DCIM is listed under the name 相册 and holds only Camera.
        open(list, "相册", "[Camera]");
        // notes.txt is left out, but c.mp4 is still listed even though it has no duration. Rows
        // come in name order.
        open(list, "Camera", "[a.3gp, b.mp4, c.mp4]");
        int thumbnail = shown(list.getChildAt(1));
        // The colour is checked with a tolerance rather than exactly.
        assertTrue(Color.red(thumbnail) > 240 && Color.green(thumbnail) + Color.blue(thumbnail) < 32);
        Bitmap stock = BitmapFactory.decodeResource(page.getResources(), R.drawable.mz_ic_list_movie_small);
        // a.3gp has no stored frame, so its icon must match the centre pixel of the stock movie
        // drawable.
        assertEquals(stock.getPixel(stock.getWidth() / 2, stock.getHeight() / 2), shown(list.getChildAt(0)));
        // Index 0 holds DCIM and index 2 holds Camera, with one child between them.
        assertTrue(AppTestRunner.await(() -> crumbs.getChildCount() > 2));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("DCIM", ((TextView) crumbs.getChildAt(0)).getText().toString());
        assertEquals("Camera", ((TextView) crumbs.getChildAt(2)).getText().toString());
        list.getChildAt(1).performClick();
        // The intent is kept here and used at the end to build the trimmer.
        Intent trimming = shadowOf(page).getNextStartedActivity();
        // Tapping the DCIM crumb goes back to that folder.
        crumbs.getChildAt(0).performClick();
        open(list, null, "[Camera]");
        open(list, "Camera", "[a.3gp, b.mp4, c.mp4]");
        // onKeyDown must report the back key as handled and move up one folder, rather than
        // closing the page.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        open(list, null, "[Camera]");
        // tv_sdcard jumps straight back to the storage root from any depth.
        page.findViewById(R.id.tv_sdcard).performClick();
        atRoot(list);

        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, trimming).setup().get();
        assertEquals(clip.getPath(), shadowOf((VideoView) trim.findViewById(R.id.trim_video)).getVideoPath());
        // The range spans the clip's full 5000 ms.
        assertEquals("0.0s - 5.0s", ((TextView) trim.findViewById(R.id.trim_range)).getText().toString());
    }
}
