package com.duanqu.qupaicustomui.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Tells whether a list has reached its start or its end, in the direction its layout scrolls.
 */
public class RecycleViewScrollHelper extends RecyclerView.OnScrollListener {

    public interface OnScrollPositionChangedListener {
        void onScrollToTop();

        void onScrollToBottom();

        /** Neither at the start nor at the end; the flags tell which one the list can still reach. */
        void onScrollToUnknown(boolean isScrollToTop, boolean isScrollToBottom);

        /** Called on every scroll. */
        void scroll();
    }

    private final OnScrollPositionChangedListener listener;

    public RecycleViewScrollHelper(OnScrollPositionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        listener.scroll();
        check(recyclerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            check(recyclerView);
        }
    }

    private void check(RecyclerView recyclerView) {
        boolean horizontal = recyclerView.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL;
        // a reversed layout has its end (the last items) at the start of the screen
        int dir = recyclerView.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) recyclerView.getLayoutManager()).getReverseLayout() ? -1 : 1;
        boolean canBack = horizontal ? recyclerView.canScrollHorizontally(-dir) : recyclerView.canScrollVertically(-dir);
        boolean canForward = horizontal ? recyclerView.canScrollHorizontally(dir) : recyclerView.canScrollVertically(dir);
        if (!canForward) {
            listener.onScrollToBottom();
        } else if (!canBack) {
            listener.onScrollToTop();
        } else {
            listener.onScrollToUnknown(canBack, canForward);
        }
    }
}
