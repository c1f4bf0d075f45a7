/*
 * Maps whole-number positions onto the view's width between its paddings, inset by the cursor
 * radius so cursors at either end stay fully inside the view. A touch-down and each move set the
 * left cursor through setLeftSelection, the same method other code can call. setRightSelection
 * moves the smaller right marker. Both setters clamp the value, redraw and notify the listener
 * only when the position really changes. The stretch from the left cursor to the right marker is
 * drawn in the progress colour.
 */
package com.duanqu.qupaicustomui.editor.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of getSeekbarLength() positions with two cursors: the left one (dragged by the user)
 * marks where the cut starts, the right one (set by the code) shows where playback is. A cursor's
 * listener hears of each change of its position.
 */
public class RangeSeekbar extends View {

    public interface OnCursorChangeListener {
        void onLeftCursorChanged(int location, String textMark);

        void onRightCursorChanged(int location, String textMark);
    }

    /**
     * Positions are clamped to the range 0 to 1000, both ends included.
     */
    private static final float SEEKBAR_LENGTH = 1000f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCursorChangeListener listener;
    private int leftIndex;
    private int rightIndex;
    private boolean dragging;

    public RangeSeekbar(Context context) {
        this(context, null);
    }

    public RangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.parseColor("#66ffffff"));
        trackPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(Color.parseColor("#ffda44"));
        progressPaint.setStrokeWidth(4 * density);
        cursorPaint.setColor(Color.WHITE);
    }

    public void setOnCursorChangeListener(OnCursorChangeListener listener) {
        this.listener = listener;
    }

    public float getSeekbarLength() {
        return SEEKBAR_LENGTH;
    }

    public int getLeftCursorIndex() {
        return leftIndex;
    }

    public void setLeftSelection(int index) {
        index = clamp(index);
        // No callback fires when the value equals the current one, for example a move that stays
        // on the same position. An out-of-range value such as 1200 is first clamped to 1000.
        if (index != leftIndex) {
            leftIndex = index;
            invalidate();
            if (listener != null) {
                // The text mark is simply the position written in decimal.
                listener.onLeftCursorChanged(index, String.valueOf(index));
            }
        }
    }

    public void setRightSelection(int index) {
        index = clamp(index);
        if (index != rightIndex) {
            rightIndex = index;
            invalidate();
            if (listener != null) {
                listener.onRightCursorChanged(index, String.valueOf(index));
            }
        }
    }

    private int clamp(int index) {
        return (int) Math.max(0, Math.min(index, SEEKBAR_LENGTH));
    }

    private float radius() {
        // The radius is at most 10 dp and at most half the height, so the left cursor's circle
        // fits the view vertically.
        return Math.min(getHeight() / 2f, 10 * getResources().getDisplayMetrics().density);
    }

    private float xOf(int index) {
        float r = radius();
        // Example: with width 1000, no padding and radius 20 px, the usable track is 960 px, so
        // index 500 sits at 20 + 480 = 500 px.
        return getPaddingLeft() + r + (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r) * index / SEEKBAR_LENGTH;
    }

    private int indexOf(float x) {
        float r = radius();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r;
        // A view that is not laid out yet, or is narrower than two radii, has no track, and every
        // touch maps to 0.
        if (width <= 0) {
            return 0;
        }
        // This is the reverse of xOf. In the same example, x = 500 gives round(480 / 960 * 1000) =
        // 500.
        return clamp(Math.round((x - getPaddingLeft() - r) / width * SEEKBAR_LENGTH));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        canvas.drawLine(xOf(0), cy, xOf((int) SEEKBAR_LENGTH), cy, trackPaint);
        // The progress stretch is drawn only when the right marker is past the left cursor.
        if (rightIndex > leftIndex) {
            canvas.drawLine(xOf(leftIndex), cy, xOf(rightIndex), cy, progressPaint);
        }
        // The right marker uses half the radius and is drawn first, so the left cursor covers it
        // when the two overlap.
        canvas.drawCircle(xOf(rightIndex), cy, radius() / 2, progressPaint);
        canvas.drawCircle(xOf(leftIndex), cy, radius(), cursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Stops parent scrolling views from taking over the gesture while the cursor is
                // being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Touching anywhere on the bar moves the left cursor straight to that point; the
                // knob does not have to be grabbed.
                setLeftSelection(indexOf(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setLeftSelection(indexOf(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After UP or CANCEL, moves are ignored until the next DOWN.
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
