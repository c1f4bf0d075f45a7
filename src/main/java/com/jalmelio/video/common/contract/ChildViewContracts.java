package com.jalmelio.video.common.contract;

/**
 * Contracts for a host view and a listener that exchange updates about child views identified by
 * int ids.
 */
public class ChildViewContracts {
	public static interface ChildViewHost {
		void setOnChildViewListener(ChildViewListener listener);
		void notifyChild(int childId);
	}

	public static interface ChildViewListener {
		void onChildUpdated(int childId, Object childData);
		void onChildRemoved(int childId);
	}
}
