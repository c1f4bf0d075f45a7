/*
 * Adds spacing around RecyclerView items: space on the left and right, double space at the bottom,
 * and double space on top for adapter positions 0 and 1.
 */
package com.jalmelio.video.presentation.home.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Adjacent items each contribute space, so the gap between neighbours is 2 × space,
            // which matches the double bottom gap.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space * 2;

        // the first two items (top row) also get a top margin
        int index = parent.getChildAdapterPosition(view);
        // A view with no adapter position reports -1 and gets no top margin.
        if (index == 0 || index == 1) {
            outRect.top = space * 2;
        }
    }
}
