/*
 * Adds spacing around grid cells in a RecyclerView, working out each cell's insets from its span
 * index and span size. Every cell gets half the spacing on top and none at the bottom; left and
 * right insets depend on whether the cell starts at the first, second or third span. For the first
 * item of a multi-column grid it also counts how many items share the first row and stores that
 * count in firstRowSpan.
 */
package com.jalmelio.video.presentation.mine.adapter;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount;
        private int spanSpacing;
        private int firstRowSpan = 1;
        public GridSpacingDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
            spanSpacing = spacing / spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int spanSize = 1;
            int index = 0;
            int position = layoutParams.getViewLayoutPosition();
            if (layoutParams instanceof GridLayoutManager.LayoutParams) {
                GridLayoutManager.LayoutParams gridParams = (GridLayoutManager.LayoutParams) layoutParams;
                spanSize = gridParams.getSpanSize();
                index = gridParams.getSpanIndex();
                Log.i("MX","100spanSize"+spanSize+"index"+index);
                // Example: with spanCount 3 and three single-span items, the span indexes are 0,
                // 1, 2 and then 0 for the fourth item, so the scan counts 3. If the list ends
                // first, the loop stops at the last item.
                if(index==0&&spanCount>1&&position == 0){
                    int nextSpanIndex = 0;
                    int scanPosition = position;
                    int size = 0;
                    // Count the items of the first row, up to the next item that starts a row
                    do {
                        size++;
                        if(scanPosition < state.getItemCount()-1) {
                            GridLayoutManager.SpanSizeLookup spanSizeLookup = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
                            nextSpanIndex = spanSizeLookup.getSpanIndex(scanPosition + 1, spanCount);
                            scanPosition++;
                        } else {
                            nextSpanIndex = 0;
                        }
                    } while (nextSpanIndex != 0);

                    if(position == 0){
                        firstRowSpan = size;
                    }
                }
            }
            // Example with spacing 20 in three columns of single-span cells: index 0 gets left 20
            // and right 0, index 1 gets 10 and 10, and index 2 gets 0 and 20. Each cell loses 20
            // horizontally, so the columns stay equal in width. Cells without grid params count as
            // span size 1 at index 0, and indexes above 2 get no inset here.
            if(spanSize >=1 && index >=0 && spanSize <= spanCount) {
                int halfSpacing = spacing / 2;
                if (index == 0) {
                    if (spanSize == 3) {
                        outRect.set(spacing, halfSpacing, spacing, 0);
                    } else if (spanSize == 2) {
                        outRect.set(spacing, halfSpacing, spacing / 2, 0);
                    } else {
                        outRect.set(spacing, halfSpacing, 0, 0);
                    }
                } else if (index == 1) {
                    if (spanSize != 2) {
                        outRect.set(spacing / 2, halfSpacing, spacing / 2, 0);
                    } else {
                        outRect.set(spacing / 2, halfSpacing, spacing, 0);
                    }
                } else if (index == 2) {
                    outRect.set(0, halfSpacing, spacing, 0);
                }
            }
        }
    }
