/*
 * Turns raw touches on a RecyclerView into item taps and long presses by running every event
 * through a GestureDetector during interception. The detector finds the child under the touch
 * point and passes it, with its layout position, to the ItemClickListener. A tap is intercepted
 * when the listener returns true.
 */
package com.jalmelio.video.log;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureItemTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ItemClickListener listener;

    public GestureItemTouchListener(Context context, final RecyclerView recyclerView, ItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(
                context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        boolean result = false;
                        // A touch over empty space finds no child and reports nothing.
                        if (child != null && GestureItemTouchListener.this.listener != null) {
                            result = GestureItemTouchListener.this.listener.onItemClick(child, recyclerView.getChildLayoutPosition(child));
                        }
                        return result;
                    }

                    @Override
                    public void onLongPress(MotionEvent motionEvent) {
                        View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                        if (view != null && GestureItemTouchListener.this.listener != null) {
                            GestureItemTouchListener.this.listener.onItemLongPress(view, recyclerView.getChildLayoutPosition(view));
                        }
                    }
                }
        );
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // The detector's return value becomes the intercept decision, so a consumed tap claims the
        // gesture for this listener.
        return gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface ItemClickListener {
        boolean onItemClick(View view, int index);

        void onItemLongPress(View view, int index);
    }
}
