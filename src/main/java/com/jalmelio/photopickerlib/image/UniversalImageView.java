/*
 * Shows an image from a URL, file path or Uri through Fresco, rebuilding the drawee hierarchy and
 * controller on every load from values the setters stored earlier. Setters only record state, so
 * they must be called before setImageUrl or setData to affect that load. When the final image
 * arrives, the controller listener can resize the view to the image's proportions within max
 * bounds, then calls ImageSetNotifier. onDraw paints an optional dim color over the image.
 */
package com.jalmelio.photopickerlib.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalmelio.photopickerlib.ResourceIds;

public class UniversalImageView extends SimpleDraweeView {
	private static final String TAG = UniversalImageView.class.getName();
	private Context context;
	private static final int[] MAX_WIDTH_ATTR = new int[] { android.R.attr.maxWidth };
	private static final int[] MAX_HEIGHT_ATTR = new int[] { android.R.attr.maxHeight };

	/**
	 * Acts on the shared Fresco pipeline, so pausing stops requests for every Fresco view in the
	 * process, not only this one.
	 */
	public static void setPauseWork(boolean pause) {
		if (pause)
			Fresco.getImagePipeline().pause();
		else
			Fresco.getImagePipeline().resume();
	}

	/**
	 * Pixel bounds used only by applyAutoSize; 0 means no bound.
	 */
	private int maxWidth, maxHeight;
	/**
	 * ARGB color drawn over the image in onDraw; 0 turns it off.
	 */
	int dimColor;
	private UniversalImagePOJO data;
	/**
	 * Once setRatio has been called this stays true, so every later load reapplies ratio.
	 */
	private boolean hasRatio = false;

	private float ratio = 0;
	private boolean asCircle = false;
	private boolean autoSize = false;
	private int placeholderResId;
	private Drawable placeholderDrawable;
	private ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.FIT_XY;
	private int cornersRadius = 0;
	private boolean autoPlayGif = true;

	public UniversalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// Each attribute gets its own one-element array so it sits at index 0; an absent attribute
		// yields 0.
		TypedArray ta = context.obtainStyledAttributes(attrs, MAX_WIDTH_ATTR);
		maxWidth = ta.getDimensionPixelSize(0, 0);
		ta.recycle();

		ta = context.obtainStyledAttributes(attrs, MAX_HEIGHT_ATTR);
		maxHeight = ta.getDimensionPixelSize(0, 0);
		ta.recycle();

		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.tm_universalimageview);
		Drawable drawable;
		// An XML placeholder is only stored here and takes effect at the next load.
		if ((drawable = a.getDrawable(ResourceIds.Styleable.tm_universalimageview_Placeholder)) != null) {
			setPlaceholderImage(drawable);
		}
		a.recycle();
	}

	public UniversalImageView(Context context) {
		this(context, null);
	}

	public UniversalImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void setMaxWidth(int max) {
		this.maxWidth = max;
	}

	@Override
	public void setMaxHeight(int max) {
		this.maxHeight = max;
	}

	public void setDimColor(int dim) {
		this.dimColor = dim;
	}

	public void setAsCircle(boolean b) {
		this.asCircle = b;
	}

	public void setCornersRadius(int px) {
		this.cornersRadius = px;
	}

	/**
	 * Both placeholder kinds can be stored at once; applyHierarchy applies the resource and then
	 * the drawable, so the drawable wins. The scale type is shared, so the last setter call
	 * decides it.
	 */
	public void setPlaceholderImage(Drawable drawable) {
		setPlaceholderDrawable(drawable, ScalingUtils.ScaleType.FIT_XY);
	}

	public void setPlaceholderDrawable(Drawable drawable, ScalingUtils.ScaleType scaleType) {
		this.placeholderDrawable = drawable;
		this.scaleType = scaleType;
	}

	public void setPlaceholderImage(int resId) {
		setPlaceholderResource(resId, ScalingUtils.ScaleType.FIT_XY);
	}

	public void setPlaceholderResource(int resId, ScalingUtils.ScaleType scaleType) {
		this.placeholderResId = resId;
		this.scaleType = scaleType;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
		hasRatio = true;
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

	public void setGifAutoPlay(boolean autoPlay) {
		this.autoPlayGif = autoPlay;
	}

	/**
	 * Sets the image and, when its size is known, its aspect ratio.
	 * 
	 * @param data
	 */
	public void setData(UniversalImagePOJO data) {
		this.data = data;
		// Ratio is width over height, e.g. 800x400 gives 2.0; an unknown size of 0 keeps the
		// previous ratio.
		if (this.data.width > 0 && this.data.height > 0) {
			setRatio((float) this.data.width / this.data.height);
		}
		setImageUrl(data.url);
	}

	/**
	 * 按照图片原始长宽尺寸自适应
	 * 
	 * @param width
	 * @param height
	 */
	public void applyAutoSize(int width, int height) {
		Log.d("autoSize", "autoSize: " + width + "dd" + height);
		setRatio((float) width / height);
		setAspectRatio(ratio);

		// The width bound is maxWidth if set, else the current laid-out width. Example: image
		// 1000x500, maxWidth 0, view width 300, maxHeight 100 gives ratio 2.0, width 300, height
		// 150, which exceeds 100, so the image is center-cropped at 300x100.
		int maxw = 0;
		if (maxWidth > 0) {
			maxw = maxWidth;
		} else {
			maxw = getWidth();
		}
		int maxh = maxHeight;
		if (maxw > 0) {// 如果设置了最大宽度 则最大宽度
			width = Math.min(width, maxw);
		}
		height = (int) (width / ratio);
		if (maxh > 0 && height > maxh) {
			getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
			height = maxh;
		}
		// Assumes the view already has layout params.
		getLayoutParams().width = width;
		getLayoutParams().height = height;
		invalidate();
	}

	public void setImageUrl(String url) {
		setImageUrl(Uri.parse(url.startsWith("/") ? ("file://" + url) : url));
	}

	public void setImageUrl(Uri uri) {
		// Rebuilding first makes the current settings apply; the touch listener and color filter
		// from earlier use are cleared.
		applyHierarchy();
		setOnTouchListener(null);
		clearColorFilter();
		super.setImageURI(uri);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after the image, so a translucent color dims it.
		if (dimColor != 0) {
			canvas.drawColor(dimColor);
		}

	}

	private void applyHierarchy() {
		if (hasRatio) {
			setAspectRatio(ratio);
		}
		GenericDraweeHierarchyBuilder hierarchybuilder = new GenericDraweeHierarchyBuilder(
				getResources());
		hierarchybuilder.setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
				.setFadeDuration(300);

		RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
		roundingParams.setRoundAsCircle(asCircle);
		// This replaces the radius of 5 given above, so the effective radius is cornersRadius.
		roundingParams.setCornersRadius(cornersRadius);
		// 如果设为圆形 优先圆形模式
		if (asCircle || cornersRadius != 0) {
			hierarchybuilder.setRoundingParams(roundingParams);
		}

		if (placeholderResId != 0) {
			hierarchybuilder.setPlaceholderImage(placeholderResId, scaleType);
		}
		if (placeholderDrawable != null) {
			hierarchybuilder.setPlaceholderImage(placeholderDrawable, scaleType);
		}

		setHierarchy(hierarchybuilder.build());
		PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) getControllerBuilder();
		// The listener runs with the decoded image, so autoSize uses the real image dimensions,
		// not those from setData.
		setController(builder.setControllerListener(new BaseControllerListener() {
			@Override
			public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
				handleFinalImage(id, (ImageInfo) imageInfo, anim);
			}

			public void handleFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
				super.onFinalImageSet(id, imageInfo, anim);

				if (autoSize) {
					applyAutoSize(imageInfo.getWidth(), imageInfo.getHeight());
				}
				// Observers are notified after any resizing, so they see the final layout size.
				ImageSetNotifier.notifyImageSet(UniversalImageView.this);
			}
		}).setAutoPlayAnimations(autoPlayGif).build());
	}
}
