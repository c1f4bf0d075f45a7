/*
 * Lets photopickerlib's image view show its last image again, blurred. setImageUrl remembers the
 * Uri. setImageBlur then builds a new Fresco controller that loads that Uri with a postprocessor
 * that runs FastBlur on the decoded bitmap. setImageBlur does nothing until setImageUrl has been
 * given a non-null Uri.
 */
package com.duanqu.qupaicustomui.editor.custom.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * The app's image view (photopickerlib's UniversalImageView) that can also show its image
 * blurred.
 */
public class UniversalImageView extends com.jalmelio.photopickerlib.image.UniversalImageView {

    /**
     * Blur strength passed to FastBlur; it also appears in the postprocessor's name.
     */
    private static final int BLUR_RADIUS = 18;

    /**
     * Last Uri given to setImageUrl; setImageBlur loads the image again from it rather than
     * blurring the bitmap already on screen.
     */
    private Uri imageUri;

    public UniversalImageView(Context context) {
        super(context);
    }

    public UniversalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UniversalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageUrl(Uri uri) {
        imageUri = uri;
        super.setImageUrl(uri);
    }

    /** Sizes the view to an image of width x height (see applyAutoSize). */
    public void autoSize(int width, int height) {
        applyAutoSize(width, height);
    }

    /** Shows the image set last, blurred. */
    public void setImageBlur() {
        if (imageUri == null) {
            return;
        }
        // Passing the current controller as the old one lets Fresco reuse it instead of building a
        // fresh one on each call.
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setPostprocessor(new BasePostprocessor() {
                            @Override
                            public void process(Bitmap bitmap) {
                                // Works on the bitmap Fresco hands to the postprocessor, so the
                                // blur changes what is displayed, not the source image.
                                FastBlur.blur(bitmap, BLUR_RADIUS, true);
                            }

                            @Override
                            public String getName() {
                                return "blur" + BLUR_RADIUS;
                            }
                        })
                        .build())
                .setOldController(getController())
                .build());
    }
}
