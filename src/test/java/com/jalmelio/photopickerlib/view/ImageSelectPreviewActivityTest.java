/*
 * Tests the full-screen preview that the picker opens for one image, and UniversalImageView's
 * sizing rule. touch builds multi-finger MotionEvents and dispatches them straight to an
 * ImageView. open taps the first image cell and builds the preview from the intent the picker
 * started for result. The main test runs the preview three ways: a pinch measured against the
 * fitted scale, a tap that closes it, and confirm, whose result is replayed into the picker. That
 * replay leaves the picker finishing with the single path.
 */
package com.jalmelio.photopickerlib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.duanqu.qupaicustomui.utils.DeviceMediaStore;
import com.jalmelio.photopickerlib.PhotoPicker;
import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.image.UniversalImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSelectPreviewActivityTest {

    /** Fingers on the view at these x, at one height. */
    private static void touch(ImageView view, int action, float... xs) {
        // Each pointer id equals its index, so the finger at xs[i] is pointer i, and every finger
        // sits at y = 200.
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        int[] ids = new int[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now. The trailing arguments are metaState 0, x and
        // y precision 1, and device, edge flags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, ids, at, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The picker's image (after the camera cell) tapped: its preview. */
    private static ImageSelectPreviewActivity open(PhotoPicker picker) {
        ((GridView) picker.findViewById(R.id.picker_grid)).performItemClick(null, 1, 1);
        // The picker's tap starts the preview for result; the test builds that activity itself
        // from the recorded intent.
        ImageSelectPreviewActivity preview = Robolectric.buildActivity(ImageSelectPreviewActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        // The main looper runs tasks due within 100 ms so the preview's image is set before the
        // method returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return preview;
    }

    @Test
    public void theChosenImageShowsZoomsByPinchATapGoesBackAndUseChoosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(app.getFilesDir(), "photo.png");
        // The PNG is read from a path relative to the test's working directory.
        Files.copy(Paths.get("stubs/server/files/img/e57373.png"), photo.toPath());
        DeviceMediaStore.install().add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.getPath());

        // as the message screen's picture button asks: with the camera, a preview, no crop
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoPicker.startPick(caller, true, true, false);
        PhotoPicker picker = Robolectric.buildActivity(PhotoPicker.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        ImageSelectPreviewActivity preview = open(picker);
        ImageView image = (ImageView) preview.findViewById(R.id.preview_image);
        // A 96-pixel-wide bitmap shows that the copied file was decoded as the preview image.
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // mapRadius(1) gives the matrix's scale. A value above 1 means the fitted image is drawn
        // larger than its 96 pixels.
        float fitted = image.getImageMatrix().mapRadius(1);
        assertTrue(fitted > 1);
        touch(image, MotionEvent.ACTION_DOWN, 60);
        // The pointer index 1 is shifted into the action bits so that the second finger's down is
        // reported as such.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260);
        touch(image, MotionEvent.ACTION_MOVE, 40, 280);
        touch(image, MotionEvent.ACTION_MOVE, 16, 304);
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 16, 304);
        touch(image, MotionEvent.ACTION_UP, 16);
        // Dividing by the fitted scale makes the expected 1.2 independent of the view's size.
        assertEquals(1.2f, image.getImageMatrix().mapRadius(1) / fitted, 0.01f);

        // The looper is idled a second before and after the tap, so work posted by the pinch and
        // the tap has run before the finish check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(image, MotionEvent.ACTION_DOWN, 160);
        touch(image, MotionEvent.ACTION_UP, 160);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(preview.isFinishing());

        // Reopening from the same picker gives a fresh preview of the same image.
        preview = open(picker);
        preview.findViewById(R.id.preview_confirm).performClick();
        // The preview's result is handed to the picker, which then finishes with RESULT_OK and the
        // one chosen path.
        shadowOf(picker).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList(photo.getPath()), shadowOf(picker).getResultIntent().getStringArrayListExtra("outputList"));
    }

    @Test
    public void anImageTallerThanTheMaxHeightKeepsItsWidthAndIsCropped() {
        UniversalImageView view = new UniversalImageView(RuntimeEnvironment.getApplication());
        // applyAutoSize writes into the view's layout params, so params must exist first.
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        view.setMaxWidth(300);
        view.setMaxHeight(400);
        // The input is 200 by 800 with maxima of 300 by 400. The width 200 fits and is kept, while
        // the height is capped at 400 rather than scaled with the width.
        view.applyAutoSize(200, 800);
        assertEquals(200, view.getLayoutParams().width);
        assertEquals(400, view.getLayoutParams().height);
    }
}
