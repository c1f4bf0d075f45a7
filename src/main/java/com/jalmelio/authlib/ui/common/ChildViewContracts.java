/*
 * Two interfaces link a child view to its host: the host pushes int states in, and the child
 * reports states back.
 */
package com.jalmelio.authlib.ui.common;

/**
 * ChildViews contract, maybe one view
 *
 */
public class ChildViewContracts {
    public interface ChildViewCallback {
        public void onStateChanged(int state);
        public void setOnChildViewListener(ChildViewListener listener);
    }

    public interface ChildViewListener {
        public void showState(int state);
    }
}
