/*
 * Measures the first child as the content and gives every other child its height. The menus are
 * then laid out in a row past the content's right edge, and their widths add up to menuWidth.
 * Swiping scrolls the whole view horizontally between 0, closed, and menuWidth, open. Both touch
 * handlers share the down point, lastX and the dragging flag. On release the row settles through
 * the Scroller, which computeScroll advances frame by frame.
 */
package com.jalmelio.video.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose other children are a menu laid out to the
 * right of it. Dragging left reveals the menu; on release the row settles open when more than half
 * the menu shows, closed otherwise. A tap on the content of an open row closes it.
 */
public class SwipeMenuLayout extends ViewGroup {

    private boolean swipeEnable = true;
    private final int touchSlop;
    private final Scroller scroller;
    private float downX, downY, lastX;
    private boolean dragging;
    private int menuWidth;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /**
     * A disabled row closes at once and ignores drags.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            // A settle animation in flight is aborted first, so it cannot scroll the row open
            // again.
            scroller.abortAnimation();
            scrollTo(0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        // The content is measured with the parent's specs. Menus then take exactly its height and
        // take their width from their layout params.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width), heightSpec);
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        // Recomputed on each layout; gone children take no space and add nothing to the menu
        // width.
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The content spans the row's full width, so the menus start just past the right edge.
            int width = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + width, child.getMeasuredHeight());
            left += width;
            if (i > 0) menuWidth += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is reset here because onTouchEvent never sees the down when a
                // child takes it.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                scroller.abortAnimation();
                // A tap on an open row is its own (the menu's button, or closing the row), not the
                // list's item tap.
                if (getScrollX() > 0) getParent().requestDisallowInterceptTouchEvent(true);
                // The content of an open row takes no tap: the row closes instead.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal drag starts, the children lose the gesture and the rest goes
                // to onTouchEvent.
                if (startDrag(ev)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    // Moving the finger left raises scrollX, clamped to 0..menuWidth. With a 200
                    // px menu, scroll 150 and a move 80 px left, 230 is kept at 200.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag opens the row, so a tap on an open row's content ends here and
                // closes it. With menuWidth 200, a release at 101 opens the row and one at 100
                // closes it.
                if (dragging && getScrollX() > menuWidth / 2) {
                    smoothScrollTo(menuWidth);
                } else {
                    smoothScrollTo(0);
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A drag needs a horizontal move beyond the slop that also exceeds the vertical one, so
        // vertical list scrolls pass through.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            lastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private void smoothScrollTo(int x) {
        // The scroll uses the Scroller's default duration.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Redrawing continues until the scroller finishes.
            postInvalidate();
        }
    }
}
