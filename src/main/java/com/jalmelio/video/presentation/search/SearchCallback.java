package com.jalmelio.video.presentation.search;

public interface SearchCallback {
    /**
     * Called when the search is cleared. SearchActivity's implementation is empty.
     */
    void onSearchCleared();
}
