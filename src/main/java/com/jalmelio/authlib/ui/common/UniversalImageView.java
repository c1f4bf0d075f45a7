/*
 * A drawee view that rebuilds its hierarchy from stored options each time a URL is set. It can
 * round or circle the image and draw a dim color over it. When autoSize is on, it resizes itself
 * to the loaded image's proportions within max width and height limits. The setters only store
 * values, so they take effect on the next setImageUrl call.
 */
package com.jalmelio.authlib.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * An image view as ImageView and NetworkImageView
 *
 */
public class UniversalImageView extends SimpleDraweeView {
    private static final String TAG = UniversalImageView.class.getName();

    /**
     * Separates an explicitly set ratio from the default zero, so applyHierarchy forces an aspect
     * ratio only after setRatio or applyAutoSize.
     */
    private boolean ratioSet = false;
    private float ratio = 0;
    private boolean asCircle = false;
    private boolean autoSize = false;
    private int cornersRadius = 0;
    /**
     * Zero means no overlay; any other color is painted over the drawn image.
     */
    int dimColor;
    private Context context;

    private static final int[] maxWidthAttr = {android.R.attr.maxWidth};
    private static final int[] maxHeightAttr = {android.R.attr.maxHeight};

    private int maxWidth;
    private int maxHeight;

    public UniversalImageView(Context context) {
        this(context, null);
    }

    public UniversalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // maxWidth and maxHeight are read from the standard android attributes; absent values
        // become 0, which means no limit.
        TypedArray a = context.obtainStyledAttributes(attrs, maxWidthAttr);
        maxWidth = a.getDimensionPixelSize(0, 0);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, maxHeightAttr);
        maxHeight = a.getDimensionPixelSize(0, 0);
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setDimColor(int dimColor) {
        this.dimColor = dimColor;
    }

    public void setAsCircle(boolean asCircle) {
        this.asCircle = asCircle;
    }

    public void setCornersRadius(int cornersRadius) {
        this.cornersRadius = cornersRadius;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        this.ratioSet = true;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * Example: an 800x400 image gives ratio 2.0; with no maxWidth and a 360 px wide view, width
     * becomes 360 and height 180; with maxHeight 150, height becomes 150 and the image is
     * center-cropped.
     */
    public void applyAutoSize(int width, int height) {
        Log.d("autoSize", "autoSize: " + width + "dd" + height);
        setRatio(width / (float) height);
        setAspectRatio(ratio);

        int myMaxWidth, myMaxHeight;

        // Without an explicit maxWidth the current width caps the image; before the first layout
        // that is 0, so the image's own width is kept.
        myMaxWidth = (maxWidth > 0) ? maxWidth : getWidth();
        myMaxHeight = maxHeight;

        if (myMaxWidth > 0) {
            width = Math.min(width, myMaxWidth);
        }

        height = (int) (width / ratio);
        // When the height limit is exceeded, the view takes maxHeight at the capped width. The
        // image is center-cropped rather than scaled.
        if (myMaxHeight > 0 && height > myMaxHeight) {
            height = myMaxHeight;

            getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        }

        // The computed size is written into the existing layout params, so the view must already
        // have them.
        getLayoutParams().width = width;
        getLayoutParams().height = height;

        invalidate();
    }

    public void setImageUrl(String path) {
        // Absolute file paths are turned into file URIs so the image pipeline loads them from
        // disk.
        if (path.startsWith("/")) {
            path = "file://" + path;
        }
        setImageUrl(Uri.parse(path));
    }

    public void setImageUrl(Uri uri) {
        // The hierarchy and, with autoSize, the controller listener are set up before the URI is
        // handed to the view.
        applyHierarchy();
        super.setImageURI(uri);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dimColor != 0) {
            canvas.drawColor(dimColor);
        }
    }

    private void applyHierarchy() {
        if (this.ratioSet) {
            setAspectRatio(ratio);
        }

        //apply image visual options
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        builder.setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setFadeDuration(300);

        //apply rounding options
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
        roundingParams.setRoundAsCircle(this.asCircle);
        roundingParams.setCornersRadius(this.cornersRadius);
        // Rounding params are attached only for a circle or a nonzero radius; the radius of 5 they
        // start with is always replaced by cornersRadius.
        if (this.asCircle || this.cornersRadius != 0) {
            builder.setRoundingParams(roundingParams);
        }

        setHierarchy(builder.build());

        if (autoSize) {
            PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder)
                    getControllerBuilder();

            setController(controller.setControllerListener(new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    applyFinalImage(id, (ImageInfo) imageInfo, animatable);
                }

                public void applyFinalImage(String id, ImageInfo imageInfo,
                                            Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    // Resizing happens once the final image arrives, using its intrinsic width and
                    // height.
                    applyAutoSize(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }).build());
        }
    }
}
