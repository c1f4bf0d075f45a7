/*
 * Tests RecyclingImageView loading over the network into 96-pixel views laid side by side in a
 * LinearLayout. Three views share one listener list: a round one and a round-cornered one that
 * load the same red image, and one with a URL that fails. The test expects no loading before the
 * first layout, then three callbacks, and inspects pixels for the round and corner shapes. It ends
 * by checking that the image was cached on disk under the MD5 of its URL.
 */
package com.jalmelio.sdk.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmelio.sdk.imageloader.CacheConfig.LoadType;
import com.jalmelio.sdk.imageloader.CacheConfig.ShowType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import aimoxiu.theme.zg.AppTestRunner;

/** Nothing in the app places a RecyclingImageView yet: it is tested on a screen of its own. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecyclingImageViewTest {

    /**
     * The expected pixel colour 0xFFE57373 is asserted against this image below.
     */
    private static final String RED = "https://img.example/files/img/e57373.png";

    /**
     * Each view gets a listener that appends "loaded" or "failed" to the shared list and is added
     * as a 96 by 96 child. The list's size therefore counts callbacks from all views.
     */
    private static RecyclingImageView view(LinearLayout box, final List<String> heard) {
        RecyclingImageView view = new RecyclingImageView(box.getContext());
        view.setImageLoadListener(new RecyclingImageView.ImageLoadListener() {
            public void onLoadSuccess() {
                heard.add("loaded");
            }

            public void onLoadFailed() {
                heard.add("failed");
            }
        });
        box.addView(view, new LinearLayout.LayoutParams(96, 96));
        return view;
    }

    private static Bitmap shown(RecyclingImageView view) {
        // This assumes the view's drawable is a BitmapDrawable; any other drawable would make the
        // cast throw.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void urlsLoadAfterTheFirstLayoutIntoTheCacheRoundOrRoundCorneredOrFail() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout box = new LinearLayout(screen);
        screen.setContentView(box);
        List<String> heard = new ArrayList<>();
        RecyclingImageView round = view(box, heard);
        RecyclingImageView corner = view(box, heard);
        RecyclingImageView missing = view(box, heard);
        // The default image is what the failing view is expected to keep showing.
        missing.setDefaultImageResId(android.R.drawable.ic_delete);
        corner.setRoundPixels(20);
        round.loadImageWithType(RED, LoadType.NET, ShowType.ROUND);
        corner.loadImageWithType(RED, LoadType.NET, ShowType.ROUND_CORNER);
        missing.setImageUrl("https://img.example/files/img/none.png");
        // No load has started yet, because the view has not been laid out.
        assertFalse(round.getIsLoading());

        // An exact 288 by 96 measure fits the three 96-pixel children, and the layout that follows
        // sets the loads off.
        box.measure(View.MeasureSpec.makeMeasureSpec(288, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        box.layout(0, 0, 288, 96);
        assertTrue(round.getIsLoading() && missing.getIsLoading());
        // Three callbacks are expected, one from each view, made up of two successes and one
        // failure.
        assertTrue(AppTestRunner.await(() -> heard.size() == 3));
        assertTrue(round.getIsLoad() && corner.getIsLoad() && missing.getIsLoadFail());
        assertEquals(2, Collections.frequency(heard, "loaded"));
        assertTrue(missing.getDrawable() != null); // its default image

        // round: the corners and beyond the circle are clear; round-cornered: only the corner itself
        assertEquals(0xFFE57373, shown(round).getPixel(48, 48));
        // The alpha byte is taken with >>> 24. At (8, 8) the distance from the centre is about
        // 56.6, which is beyond the radius of 48, so the pixel is clear.
        assertEquals(0, shown(round).getPixel(8, 8) >>> 24);
        // With 20-pixel corners, (0, 0) lies outside the arc and is clear. (8, 8) is about 17 from
        // the arc's centre at (20, 20), so it stays opaque.
        assertEquals(0, shown(corner).getPixel(0, 0) >>> 24);
        assertEquals(0xFFE57373, shown(corner).getPixel(8, 8));

        // The file name is the lower-case hex MD5 of the URL's UTF-8 bytes. %032x pads it to 32
        // digits because BigInteger drops leading zeros.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(RED.getBytes("UTF-8"))));
        assertTrue(new File(CacheConfig.picturePath, md5).isFile());
    }
}
