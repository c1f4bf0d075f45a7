/*
 * Drives the video picker screen under Robolectric to check the thumbnail loader. A thumbnail
 * should appear only after a drag of the list ends. It should then be written to external storage
 * under the MD5 hex of the clip's path. A later request, made after the memory cache is emptied,
 * should still show it. The clip's duration, its size and a 64 x 36 frame at 2 s are planted in
 * the shadow retriever, and a row is added to the test media store, so the screen has one video to
 * list. row() lays the list out so a row exists, and height() reads the shown bitmap's height, or
 * 0 when none is set.
 */
package com.duanqu.qupaicustomui.photolib;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.utils.DeviceMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class VideoThumbnailLoadersTest {

    /** The list laid out: its first row. */
    private static View row(ViewGroup list) {
        // An exact 1000 x 1000 spec plus a layout pass is needed because a RecyclerView has no
        // children before layout, so getChildAt(0) would return null. The await in the test polls
        // for that.
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 1000, 1000);
        return list.getChildAt(0);
    }

    /** The shown picture's height: the video's frame is 64 x 36. */
    private static int height(View image) {
        // Returning 0 when no bitmap is set yet lets the awaits for 36 keep polling instead of
        // failing on a null or non-bitmap drawable.
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getHeight() : 0;
    }

    @Test
    public void aThumbnailWaitsWhileTheListIsDraggedIsMadeCachedByTheMd5OfItsPathAndShown() throws Exception {
        // Marks external storage as mounted so the clip can be created there and the cache folder
        // can be made under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/trip.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        String path = clip.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "36");
        // The frame sits at 2,000,000 µs, which is half of the 4000 ms duration. Its 64 x 36 size
        // is why the test later waits for a height of 36.
        ShadowMediaMetadataRetriever.addFrame(path, 2000000L, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        DeviceMediaStore.install().add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);

        // "import video": the user drags the list before its videos show
        ActivityController<VideoPhotoMergeActivity> screen = Robolectric.buildActivity(VideoPhotoMergeActivity.class,
                new Intent().putExtra("type", VideoPhotoMergeActivity.TYPE_VIDEO)).create();
        VideoPhotoMergeActivity merge = screen.get();
        RecyclerView grid = (RecyclerView) merge.findViewById(R.id.media_list);
        // A down at y 100 and a move to y 400 (300 px) put the list into the dragging state before
        // the activity starts, so a scroll is already in progress when the first rows bind.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 100, 400, 0));
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, grid.getScrollState());
        screen.start().resume().visible();
        assertTrue(AppTestRunner.await(() -> row(grid) != null));
        View image = row(grid).findViewById(R.id.media_image);
        // While the drag lasts, the loader reports paused and the row's image has no drawable yet.
        assertTrue(VideoThumbnailLoaderWithScrollerPause.get(merge).isPaused());
        assertNull(((ImageView) image).getDrawable());
        // Lifting the finger ends the drag, and only after that is the frame expected to be drawn.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(AppTestRunner.await(() -> height(image) == 36));
        // Signum 1 keeps the BigInteger positive, and %032x pads with leading zeros, so a digest
        // with a small top byte still gives 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"))));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mediacache/" + md5 + ".jpg").length() > 0);

        // asked again once the memory cache let it go: loaded again, from the saved file
        VideoThumbnailLoaderWithScrollerPause loader = VideoThumbnailLoaderWithScrollerPause.get(merge);
        // Emptying the private LRU cache by reflection makes the next request miss memory.
        ReflectionHelpers.<LruCache<?, ?>>getField(loader, "mMemoryCache").evictAll();
        // A fresh ImageView, not the row's, so any bitmap it shows comes from this request alone.
        ImageView again = new ImageView(merge);
        loader.downloadImage(path, again);
        assertTrue(AppTestRunner.await(() -> height(again) == 36));
    }
}
