/*
 * Draws a downscaled, blurred copy of a source image stretched to fill the view, with a
 * ColorDrawable background color painted over it when one is set. onMeasure builds the blurred
 * bitmap only while a source exists and no blurred bitmap does. It scales the source to a fifth of
 * the measured size, center-cropping when the sizes differ, then blurs it with RenderScript or
 * FastBlur. The source bitmap is recycled after scaling, and destory releases both bitmaps.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.renderscript.RSRuntimeException;
import android.util.AttributeSet;
import android.view.View;

import com.duanqu.qupaicustomui.R;
import com.duanqu.qupaicustomui.editor.custom.blur.FastBlur;
import com.duanqu.qupaicustomui.editor.custom.blur.RSBlur;
import com.jalmelio.sdk.imageloader.utils.Logger;

/**
 * 背景模糊
 */
public class BlurringView extends View {
	/**
	 * mSrcBitmap is the decoded image and mTargetBitmap its blurred, downscaled result.
	 * mBlurringCanvas is reused to draw into each new scaled bitmap.
	 */
	private Bitmap mSrcBitmap, mTargetBitmap;
	private Canvas mBlurringCanvas;
	/**
	 * Fraction of the view size used for the bitmap that gets blurred: 0.2 on a 1080x1920 view
	 * gives 216x384, so the blur runs on far fewer pixels.
	 */
	private float mDownsampleFactor = 0.2f;
	Rect srcRect = new Rect();
	Rect targetRect = new Rect();
	/**
	 * Blur radius applied to the downscaled bitmap, passed to both RSBlur and FastBlur.
	 */
	private int radius = 18;

	public BlurringView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public BlurringView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Uses the spec sizes rather than the final measured size, and blurs only once; later
		// measure passes reuse mTargetBitmap.
		if (mTargetBitmap == null && mSrcBitmap != null) {
			mTargetBitmap = getBlurBitmap(mSrcBitmap, width, height);
		}
	}

	public BlurringView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mBlurringCanvas = new Canvas();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTargetBitmap != null && !mTargetBitmap.isRecycled()) {
			srcRect.set(0, 0, mTargetBitmap.getWidth(), mTargetBitmap
					.getHeight());
			// The small blurred bitmap is stretched over the whole view. The background color is
			// then drawn over it, so a translucent ColorDrawable acts as a tint.
			targetRect.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(mTargetBitmap, srcRect, targetRect, null);

			if (getBackground() != null
					&& getBackground() instanceof ColorDrawable) {
				canvas.drawColor(((ColorDrawable) getBackground()).getColor());
			}
		}
	}

	/**
	 * Counts how many of the red, green and blue channels are 128 or above, and picks white when
	 * fewer than two are, black otherwise. For example, red 51, green 102 and blue 255 give one
	 * bright channel, and so white.
	 */
	public static int parseBackgroundColor(int color) {
		int colorV = 0;
		colorV += Color.red(color) < 128 ? 0 : 1;  // red
		colorV += Color.green(color) < 128 ? 0 : 1;  // green
		colorV += Color.blue(color) < 128 ? 0 : 1;  // blue
		return colorV < 2 ? 0xffffffff : 0xff000000;  // 最终选择黑色或白色的背景
	}


	/**
	 * 设置要模糊的图片，加载失败时使用默认图片
	 * @param path 图片资源路径
	 */
	public void setSrcBitmap(String path) {
		try {
			// decodeFile returns null rather than throwing for a missing or undecodable file, so
			// the null check in the finally block is what triggers the fallback image.
			mSrcBitmap = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			Logger.logException(e);
		}finally {
			if (null == mSrcBitmap){
				mSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.balloon_qupai_image);
			}
		}
	}

	/**
	 * Recycles and clears both bitmaps. After this, onDraw draws nothing until a new source is set
	 * and the view is measured again.
	 */
	public void destory() {
		if (mTargetBitmap != null && !mTargetBitmap.isRecycled()) {
			mTargetBitmap.recycle();
			mTargetBitmap = null;
		}
		if (mSrcBitmap != null && !mSrcBitmap.isRecycled()) {
			mSrcBitmap.recycle();
			mSrcBitmap = null;
		}
	}

	private Bitmap getBlurBitmap(Bitmap srcBitmap, int width, int height) {
		srcBitmap = getScacleBitmap(srcBitmap, width, height);
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			// On API 17 and up the RenderScript blur is tried first, with FastBlur as the fallback
			// if RenderScript fails at runtime. Older versions use FastBlur directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try {
					srcBitmap = RSBlur.blur(getContext(), srcBitmap, radius);
				} catch (RSRuntimeException e) {
					srcBitmap = FastBlur.blur(srcBitmap, radius, true);
				}
			} else {
				srcBitmap = FastBlur.blur(srcBitmap, radius, true);
			}
		}
		return srcBitmap;
	}

	private Bitmap getScacleBitmap(Bitmap srcBitmap, int w, int h) {
		Bitmap result = null;
		// Returns null when the source is missing or recycled, or when scaling throws. Whenever
		// the source was usable it is recycled in the finally block, so the caller's bitmap is
		// consumed.
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			try {
				int srcWidth = srcBitmap.getWidth();
				int srcHeight = srcBitmap.getHeight();
				if (srcWidth == w && srcHeight == h) {

					// The sizes match, so the source is only shrunk by the downsample factor.
					int width = (int) (mDownsampleFactor * w);
					int height = (int) (mDownsampleFactor * h);

					result = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					mBlurringCanvas.setBitmap(result);
					mBlurringCanvas.save();
					mBlurringCanvas.clipRect(0, 0, width, height);
					mBlurringCanvas.scale(mDownsampleFactor, mDownsampleFactor);
					mBlurringCanvas.drawBitmap(srcBitmap, 0, 0, null);
					mBlurringCanvas.restore();
					mBlurringCanvas.setBitmap(null);
				} else {
					if((srcWidth == w && srcHeight == h)){
						return result;
					}

					int width = (int) (mDownsampleFactor * w);
					int height = (int) (mDownsampleFactor * h);

					result = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					mBlurringCanvas.setBitmap(result);
					mBlurringCanvas.save();
					mBlurringCanvas.clipRect(0, 0, width, height);

					mBlurringCanvas.save();
					// Center-crop: the smaller of the two ratios makes the source cover the target
					// in both directions. For a 1000x1000 source and a 216x384 target, scale is
					// min(2.60, 4.63) = 2.60 and the source shrinks to 384x384. Then dx =
					// (384-216)/2 = 84 and dy = 0.
					float scale = Math.min((float) srcHeight / height,
							(float) srcWidth / width);

					// Calculate how much to translate the canvas
					int dx = Math.abs(((int) ((float) srcWidth / scale)) - width) / 2;
					int dy = Math
							.abs(((int) ((float) srcHeight / scale)) - height) / 2;
					mBlurringCanvas.scale(1.0f / scale, 1.0f / scale);
					mBlurringCanvas.translate(-dx, -dy);
					mBlurringCanvas.drawBitmap(srcBitmap, 0, 0, null);
					mBlurringCanvas.restore();

					// The two restores match the two saves above, and detaching the bitmap leaves
					// the shared canvas holding no reference to the result.
					mBlurringCanvas.restore();
					mBlurringCanvas.setBitmap(null);
				}
			} catch (Exception e) {
				Logger.logException(e);
			} finally {
				if(srcBitmap!=null && !srcBitmap.isRecycled()) {
					srcBitmap.recycle();
				}
			}
		}
		return result;
	}

}
