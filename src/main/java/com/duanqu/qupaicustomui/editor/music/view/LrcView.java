/*
 * Draws a list of LrcRow lines centred horizontally, one rowHeight apart, with the current row at
 * the vertical middle. While playing, seekLrcToTime moves the current row to the last row whose
 * time is not after the given time. A touch drag shifts all lines by dragOffset and, while it
 * lasts, makes seekLrcToTime do nothing. On release, the row nearest the middle becomes current.
 * Only on ACTION_UP does the listener's onLrcSeeked receive that row's index and the row itself.
 */
package com.duanqu.qupaicustomui.editor.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.duanqu.qupaicustomui.editor.music.impl.ILrcViewListener;
import com.duanqu.qupaicustomui.editor.music.impl.LrcRow;

import java.util.List;

/**
 * Shows lyrics with the current line in the middle, highlighted. Dragging the lines up or down
 * picks another line; on release the listener hears which one.
 */
public class LrcView extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Based on scaledDensity, so line spacing grows with the user's font scale, like the text
     * sizes do.
     */
    private final float rowHeight;
    /**
     * A finger must move farther than this before a touch counts as a drag; smaller moves leave
     * the lines still.
     */
    private final int touchSlop;
    private List<LrcRow> rows;
    private int currentRow;
    private ILrcViewListener listener;
    private float downY;
    private float dragOffset;
    private boolean dragging;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().scaledDensity;
        normalPaint.setColor(Color.parseColor("#99ffffff"));
        normalPaint.setTextSize(14 * density);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(Color.parseColor("#ffda44"));
        currentPaint.setTextSize(16 * density);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        rowHeight = 30 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Rows must be in ascending time order, because seekLrcToTime stops at the first row later
     * than the requested time.
     */
    public void setLrc(List<LrcRow> rows) {
        this.rows = rows;
        currentRow = 0;
        invalidate();
    }

    public void setListener(ILrcViewListener listener) {
        this.listener = listener;
    }

    /** Makes the line playing at timeMs the current one. */
    public void seekLrcToTime(long timeMs) {
        // While the user drags, playback updates are ignored so the current row does not change
        // under the finger.
        if (rows == null || rows.isEmpty() || dragging) {
            return;
        }
        int row = 0;
        // Example: with row times 0, 5000 and 9000 ms and timeMs 6000, rows 0 and 1 match and row
        // 2 stops the loop, giving row 1. A time before the first row still gives row 0.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).time <= timeMs) {
                row = i;
            } else {
                break;
            }
        }
        if (row != currentRow) {
            currentRow = row;
            invalidate();
        }
    }

    public int getCurrentRow() {
        return currentRow;
    }

    private int targetRow() {
        // Dragging down (a positive offset) brings earlier rows to the middle. With rowHeight 30
        // px, dragOffset 70 px and currentRow 5: round(2.33) is 2, so the target is row 3. The
        // result is then clamped to the list's bounds.
        int row = currentRow - Math.round(dragOffset / rowHeight);
        return Math.max(0, Math.min(row, rows.size() - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        // Adding dragOffset to the centre moves every line together with the finger.
        float cy = getHeight() / 2f + dragOffset;
        int highlight = dragging ? targetRow() : currentRow;
        for (int i = 0; i < rows.size(); i++) {
            // Row i is drawn (i - currentRow) rows away from the centre, so currentRow sits
            // exactly at cy.
            float y = cy + (i - currentRow) * rowHeight;
            // Lines more than one row beyond the view's top or bottom edge are skipped and not
            // drawn.
            if (y < -rowHeight || y > getHeight() + rowHeight) {
                continue;
            }
            // A row with null content is drawn as empty text, but it still takes up its line.
            String text = rows.get(i).content == null ? "" : rows.get(i).content;
            canvas.drawText(text, cx, y, i == highlight ? currentPaint : normalPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rows == null || rows.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP
                // events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Until the slop is passed, dragOffset stays 0, so a plain tap neither moves the
                // lines nor changes the row.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // The offset is measured from the down point, not from where the slop was
                    // passed.
                    dragOffset = event.getY() - downY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // The target row is read before dragOffset is reset, because targetRow()
                    // depends on the offset.
                    int row = targetRow();
                    dragging = false;
                    dragOffset = 0;
                    currentRow = row;
                    invalidate();
                    // On ACTION_CANCEL the current row still moves to the target, but the listener
                    // is not told.
                    if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
                        listener.onLrcSeeked(row, rows.get(row));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
