package com.jalmelio.video.presentation.search;

public interface SearchCallback {
    /**
     * Called when a search or default-list request has ended, with or without success.
     * SearchActivity's implementation is empty.
     */
    void onSearchFinished();
}
