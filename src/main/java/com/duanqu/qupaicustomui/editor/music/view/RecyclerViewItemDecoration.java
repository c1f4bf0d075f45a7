/*
 * Reserves a strip below every item as tall as the divider and paints the divider across the
 * list's padded width in that strip. getItemOffsets and onDraw both take the size from height(),
 * so the reserved gap and the painted strip always match.
 */
package com.duanqu.qupaicustomui.editor.music.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider below each row of a vertical list.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public RecyclerViewItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    private int height() {
        // Drawables with no intrinsic height report -1, and this still yields a 1 px divider.
        return Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached child views are visited, so dividers are painted for the rows currently
        // laid out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bottom margin and the translation are included so the divider stays with its row
            // while the row animates.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + height());
            divider.draw(c);
        }
    }
}
