/*
 * Lays out its children at full width with a height scaled to the render aspect ratio, all at the
 * top-left, and reports the last child's laid-out size to the RenderEditService as the display
 * size. refreshLayout uses the sizes recorded during layout to scroll the content vertically
 * between a top and a bottom bar. It either animates the scroll with the Scroller and a quintic
 * ease-out that computeScroll applies frame by frame, or jumps straight to the target.
 * dispatchDraw clips children to the scrolled visible area.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.duanqu.qupai.effect.RenderEditService;

/**
 * 实现动态的计算高度使得video不被映射到输出的裁剪区域之外
 */
public class VideoScaleLayout extends ViewGroup {
    private int renderWidth = 0;
    private int renderHeight;
    private Scroller mScroller;
    RenderEditService renderEditService;
    /**
     * Recorded in onLayout; refreshLayout does nothing until this and videoHeight are positive.
     */
    int measureHeight = 0;
    int videoHeight = 0;


    public VideoScaleLayout(Context context) {
        super(context);
        init();
    }

    public VideoScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setRenderWidth(int renderWidth) {
        this.renderWidth = renderWidth;
    }

    public void setRenderHeight(int renderHeight) {
        this.renderHeight = renderHeight;
    }

    private void init() {
        mScroller = new Scroller(getContext(),new ScrollInterpolator());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt != null && childAt.getVisibility() != View.GONE) {
                float aspectRatio = (float) this.renderWidth / measureWidth;
                // Example: render 720x1280 in a 1080px-wide view gives a ratio of 0.6667 and a
                // child height of 1920.
                int contentHeight = (int) (renderHeight / aspectRatio);
                // The parent's height mode is passed through, so under AT_MOST the child may end
                // up shorter.
                childAt.measure(MeasureSpec.makeMeasureSpec(measureWidth, widthMode),
                        MeasureSpec.makeMeasureSpec(contentHeight, heightMode));
            }
        }
        // Its own size is the parent's offer, whatever the children measure.
        setMeasuredDimension(measureWidth, measureHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childTop = 0;
        int childLeft = 0;
        int childCount = getChildCount();
        int width = 0;
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt != null && childAt.getVisibility() != View.GONE) {
                width = childAt.getMeasuredWidth();
                height = childAt.getMeasuredHeight();
                // Every child is placed at (0,0), so they overlap.
                childAt.layout(childLeft, childTop, childLeft + width, childTop + height);
            }
        }
        measureHeight = getMeasuredHeight();
        // Height of the last visible child, which is also sent to the RenderEditService.
        videoHeight = height;
        if (renderEditService!=null){
            renderEditService.setDisplayWidth(width);
            renderEditService.setDisplayHeight(height);
        }
    }

    public void refreshLayout(int topH,int bottomH){
        // Needs a completed layout and both bar heights positive.
        if (measureHeight> 0 && videoHeight > 0&&bottomH>0&&topH>0) {
            int measureV = measureHeight - topH - bottomH;
            if (videoHeight<=measureV){
                // Example: view 1000, top 100, bottom 200, video 500 gives a gap of 700, i = 100 +
                // 200 = 300, and the content scrolls to -300, moving it down by 300.
                int i=(measureV-videoHeight)/2;
                i=i+bottomH;

                if (!mScroller.isFinished()){
                    mScroller.abortAnimation();
                }
                int scrollY = getScrollY();
                // startScroll takes a delta, so it is target minus current: it ends at scrollY -i
                // after 500 ms.
                mScroller.startScroll(0,scrollY,0,-i-scrollY,500);

            }else {
              // When the video is taller than the gap, it jumps to center it in the whole view:
              // view 1000 and video 1200 give h = 100 and scrollY 100.
              int h = Math.max(Math.abs(measureHeight - videoHeight) / 2, 0);
                int topCurrH = measureHeight > videoHeight ? -h : h;
                scrollTo(0, topCurrH);
            }
        }
        postInvalidate();
    }

    public void setRenderEditService(RenderEditService renderEditService) {
        this.renderEditService = renderEditService;

        // Takes the render size once; renderEditService must not be null.
        setRenderWidth(renderEditService.getRenderWidth());
        setRenderHeight(renderEditService.getRenderHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int childCount = getChildCount();
        if (childCount > 0) {
            long drawingTime = getDrawingTime();
            canvas.save();
            // Clips to the on-screen window in scrolled coordinates, so children scrolled outside
            // it are not drawn.
            canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getRight() - getLeft(),
                    getScrollY() + getBottom() - getTop());
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i).getVisibility() == View.VISIBLE) {
                    drawChild(canvas, getChildAt(i), drawingTime);
                }
            }
            canvas.restore();
        }
    }

    @Override
    public void computeScroll() {
        // Returns true while the animation runs; each frame scrolls and invalidates, which calls
        // computeScroll again.
        if (mScroller.computeScrollOffset()){
            scrollTo(mScroller.getCurrX(),mScroller.getCurrY());
            invalidate();
        }
    }
    public static class ScrollInterpolator implements Interpolator {

        public ScrollInterpolator() {
        }

        @Override
        public float getInterpolation(float t) {
            // Gives 1 + (t - 1)^5, a fast start and slow end: t = 0.5 gives 0.96875.
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    }
}
