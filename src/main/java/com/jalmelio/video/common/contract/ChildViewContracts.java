package com.jalmelio.video.common.contract;

/**
 * Contracts for a content view and the screen that shows it, which exchange state codes: the view
 * reports 0 loading, 1 content, 2 an error with its message or 3 a network error (with its
 * throwable when there is one), and the screen asks it with 0 to load again.
 */
public class ChildViewContracts {
	public static interface ChildViewHost {
		void setOnChildViewListener(ChildViewListener listener);
		void notifyChild(int status);
	}

	public static interface ChildViewListener {
		void onChildUpdated(int status, Object data);
		void onChildRemoved(int status);
	}
}
