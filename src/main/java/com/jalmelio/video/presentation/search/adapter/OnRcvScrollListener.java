/*
 * Tracks the highest adapter position on screen while a RecyclerView scrolls, and calls onLoadMore
 * once scrolling stops with the last item shown. onScrolled works out the layout manager kind on
 * its first call, caches it, and stores the last visible position. onScrollStateChanged reads that
 * stored position, so the check depends on an earlier scroll having updated it. Before any scroll
 * the position is 0, so a one-item list already counts as reaching the end. Subclasses override
 * onLoadMore to fetch the next page.
 */
package com.jalmelio.video.presentation.search.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class OnRcvScrollListener extends RecyclerView.OnScrollListener {


    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

    /**
     * Left null until the first onScrolled call fills it in. It is protected, so a subclass can
     * set it in advance and skip the detection.
     */
    protected LAYOUT_MANAGER_TYPE layoutManagerType;

    private String tag = getClass().getSimpleName();
    private int lastVisibleItem;
    private int scrollState = 0;

    public OnRcvScrollListener() {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // Detection runs only once. Every later scroll reuses the cached kind and casts the
        // manager to match it.
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                // Any other LayoutManager fails here, inside the scroll callback, on the first
                // scroll.
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Created at span count length the first time and reused afterwards.
                // findLastVisibleItemPositions writes one last position per span into it.
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                // The spans can end at different items. For example, spans reporting [7, 9] give
                // 9.
                lastVisibleItem = findMaxPosition(lastPositions);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // idle with the last item reached: ask for more
        if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) >= totalItemCount) {
            onLoadMore();
        }
    }

    /**
     * Does nothing by default. It is called on the UI thread, from the scroll state callback.
     */
    public void onLoadMore() {
    }

    private int[] lastPositions;

    private int findMaxPosition(int[] positions) {
        // Starts from the first entry, so the array must not be empty. Its length is the span
        // count.
        int max = positions[0];
        for (int value : positions) {
            max = value > max ? value : max;
        }
        return max;
    }

}
