/*
 * Draws a rounded tile with a translucent fill. On top of it goes either a centered white label,
 * or the image clipped to the rounded corners plus an optional red download text, a download-state
 * badge in the bottom-right corner and a selection outline. The setters only store flags and text,
 * and onDraw reads them on the next pass. In the Downloading state with animation on, the badge
 * draw rotates the icon and requests another frame itself, so the spinner keeps turning for as
 * long as that state is drawn. Badge bitmaps come from DownloadBitmapFactory, keyed by the state
 * constants below.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.duanqu.qupaicustomui.editor.custom.mxdownload.DownloadBitmapFactory;
import com.duanqu.qupaicustomui.utils.DensityUtil;

public class IconView extends ImageView {

    /**
     * State codes passed to setState; NotDownload, Downloading, DownloadFailed and DownloadPause
     * are also the keys used to fetch badge bitmaps.
     */
    public static final int NotDownload = 0;

    public static final int SuccessDownload = 1;

    public static final int Downloading = 2;

    public static final int DownloadFailed = 3;

    public static final int DownloadPause = 4;

    /**
     * Shared by the background fill, the label and the download text. Its color is set again
     * before each of those draws, so each draw must set its own color first.
     */
    Paint mPaint;

    RectF mRectF = new RectF();

    int color;

    int colorBlack;

    /**
     * Corner radius in pixels for every rounded rect here; init replaces the default 8 with 4dp.
     */
    int radio = 8;

    /**
     * When true and the drawable is a BitmapDrawable, the bitmap is masked to the rounded rect
     * instead of going through the normal ImageView drawing.
     */
    boolean isCut = true;

    Rect srcBitmapRect = new Rect();

    boolean enableDownLoadText = false;

    String downloadText;


    String text;

    /**
     * Last value given to setState; it is read only while isEnableDownloadStase is true.
     */
    private int downloadStase = 0;

    boolean isEnableDownloadStase = false;

    /**
     * SRC_IN keeps bitmap pixels only where the offscreen layer already holds the rounded rect,
     * which is what cuts the corners.
     */
    Paint mPaintMask;

    Paint mSelectPaint;

    boolean isSelect = false;

    /**
     * Badge offset and size start at 0 and are computed on the first badge draw that sees a
     * non-empty content area.
     */
    int downloadIconOffset;

    int downloadIconSize;

    Rect downloadIconRect = new Rect();

    Rect downloadTargetIconRect = new Rect();

    boolean enableDownloadAnimaion = false;

    /**
     * Spinner angle in degrees, raised by 10 on each animated frame.
     */
    int radioDownloadIcon = 0;

    boolean enableText = false;

    public IconView(Context context) {
        super(context);
        init(context);

    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Uses postInvalidate, so it may be called from a non-UI thread.
     */
    public void setIconSelect(boolean isSelect) {
        this.isSelect = isSelect;
        postInvalidate();
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context mContext) {
        color = Color.parseColor("#4c000000");
        colorBlack = Color.BLACK;
        mPaint = new Paint();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(DensityUtil.dip2px(16));

        mSelectPaint = new Paint();
        mSelectPaint.setColor(Color.parseColor("#ffffda44"));
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setAntiAlias(true);
        mSelectPaint.setStrokeWidth(DensityUtil.dip2px(2));


        mPaintMask = new Paint();

        mPaintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));


        radio = DensityUtil.dip2px(4);

    }


    /**
     * The content rect is the view bounds minus padding, and every shape below is drawn in it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int width = getWidth() - left - right;
        int height = getHeight() - top - bottom;
        mRectF = new RectF(left, top, left + width, top + height);
        mPaint.setColor(color);
        canvas.drawRoundRect(mRectF, radio, radio, mPaint);
        // Label mode replaces everything else: no image, download text, badge or selection outline
        // is drawn.
        if (enableText && !TextUtils.isEmpty(text)) {
            mPaint.setColor(Color.WHITE);
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            // Centers the text vertically: with the rect from 0 to 100 and font metrics top -17,
            // bottom 5, baseline = (100 - 5 + 17) / 2 = 56.
            int baseline = (int) ((mRectF.bottom + mRectF.top - fontMetrics.bottom - fontMetrics.top) / 2);
            canvas.drawText(text, mRectF.centerX(), baseline, mPaint);
        } else {


            if (isCut && getDrawable() != null && getDrawable() instanceof BitmapDrawable) {
                // An offscreen layer is needed so SRC_IN combines the bitmap only with the black
                // mask, not with the fill already on the canvas.
                int restore = canvas.saveLayer(mRectF, null, Canvas.ALL_SAVE_FLAG);
                mPaint.setColor(colorBlack);
                canvas.drawRoundRect(mRectF, radio, radio, mPaint);
                Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
                srcBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // The whole bitmap is stretched to the content rect, so scaleType and the bitmap's
                // aspect ratio are not applied on this path.
                canvas.drawBitmap(bitmap, srcBitmapRect, mRectF, mPaintMask);
                canvas.restoreToCount(restore);
            } else {
                super.onDraw(canvas);
            }
            if (enableDownLoadText && !TextUtils.isEmpty(downloadText)) {
                mPaint.setColor(Color.RED);
                Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
                int baseline = (int) ((mRectF.bottom + mRectF.top - fontMetrics.bottom - fontMetrics.top) / 2);
                canvas.drawText(downloadText, mRectF.centerX(), baseline, mPaint);
            }
            // The badge and the selection outline are drawn after the image so they sit on top of
            // it.
            drawDownloadStase(canvas, width, height);

            if (isSelect) {
                canvas.drawRoundRect(mRectF, radio, radio, mSelectPaint);
            }

        }
    }

    /**
     * Draws the badge at the bottom-right of the content area, pulled inward by
     * downloadIconOffset. The NotDownload bitmap is read only for its width, which sets a square
     * source rect.
     */
    public void drawDownloadStase(Canvas canvas, int width, int height) {
        if (isEnableDownloadStase) {
            Bitmap downloadBmp = DownloadBitmapFactory.getFactory(getContext()).getBitmap(NotDownload);
            int bitmapWidth = downloadBmp.getWidth();
            if (downloadIconSize <= 0) {
                if (width > 0 && height > 0) {
                    // For example, a content width of 30px gives a badge of 10px; wider tiles are
                    // capped at 15dp. While the size is still 0, the target rect is empty and the
                    // next draw tries again.
                    downloadIconSize = Math.min(width / 3, DensityUtil.dip2px(15));
                    downloadIconOffset = DensityUtil.dip2px(4);
                }
            }

            downloadIconRect.set(0, 0, bitmapWidth, bitmapWidth);
            int left = getPaddingLeft() + width - downloadIconSize;
            int top = getPaddingTop() + height - downloadIconSize;
            // Example: no padding, width 90, size 30, offset 12 gives left 60 and a target rect
            // from (48,48) to (78,78).
            downloadTargetIconRect.set(left - downloadIconOffset, top - downloadIconOffset, left + downloadIconSize - downloadIconOffset, top + downloadIconSize - downloadIconOffset);
            switch (downloadStase) {
                case NotDownload:
                    canvas.drawBitmap(DownloadBitmapFactory.getFactory(getContext()).getBitmap(NotDownload), downloadIconRect, downloadTargetIconRect, null);

                    break;
                case Downloading:
                    canvas.save();
                    // Rotates about the badge center, so the icon spins in place; save/restore
                    // keeps the rotation off later draws.
                    canvas.rotate(radioDownloadIcon, downloadTargetIconRect.centerX(), downloadTargetIconRect.centerY());
                    canvas.drawBitmap(DownloadBitmapFactory.getFactory(getContext()).getBitmap(Downloading), downloadIconRect, downloadTargetIconRect, null);
                    canvas.restore();
                    // Scheduling the next frame from inside onDraw is what drives the animation;
                    // no timer is used.
                    if (enableDownloadAnimaion) {
                        radioDownloadIcon += 10;
                        postInvalidate();
                    }
                    break;
                case DownloadFailed:
                    canvas.drawBitmap(DownloadBitmapFactory.getFactory(getContext()).getBitmap(DownloadFailed), downloadIconRect, downloadTargetIconRect, null);
                    break;
                case DownloadPause:
                    canvas.drawBitmap(DownloadBitmapFactory.getFactory(getContext()).getBitmap(DownloadPause), downloadIconRect, downloadTargetIconRect, null);
                default:
                    break;
            }
        }
    }


    /**
     * Requests no redraw; the label shows on the next draw.
     */
    public void setShowLabs(boolean show, String text) {
        this.text = text;
        this.enableText = show;

    }

    /**
     * NotDownload, Downloading and DownloadFailed show the badge. SuccessDownload and any other
     * value hide it.
     */
    public void setState(int downloadState) {
        downloadStase = downloadState;
        switch (downloadState) {
            case NotDownload:
                isEnableDownloadStase = true;
                break;
            case Downloading:
                isEnableDownloadStase = true;
                enableDownloadAnimaion = true;
                break;
            case DownloadFailed:
                isEnableDownloadStase = true;
                break;
            case SuccessDownload:
                isEnableDownloadStase = false;
                break;
            default:
                isEnableDownloadStase = false;
                break;

        }
        postInvalidate();
    }

    /**
     * Calls invalidate, so it must run on the UI thread.
     */
    public void setDowloadText(String text) {
        enableDownLoadText = true;
        downloadText = text;
        invalidate();
    }

    /**
     * Clears the text without requesting a redraw.
     */
    public void setEmptyDownloadText() {
        enableDownLoadText = false;
        downloadText = null;
    }


}
