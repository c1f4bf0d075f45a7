/*
 * Adapts the superclass's row callbacks to an OnItemClickListener: each tap or long press is
 * mapped from the touched child view to its adapter position with getChildAdapterPosition, and the
 * index argument of the callback is not used.
 */
package com.duanqu.qupaicustomui.editor.music.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.video.log.GestureItemTouchListener;

/**
 * Reports taps and long presses on a list's rows (GestureItemTouchListener) with the row's
 * adapter position; a row without one (its update still pending) is not reported.
 */
public class RecyclerViewClickListener extends GestureItemTouchListener {

    /**
     * The result of onItemClick is passed back to the superclass, and it is false whenever there
     * is no listener or no adapter position, so those taps count as unhandled.
     */
    public interface OnItemClickListener {
        boolean onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RecyclerViewClickListener(Context context, final RecyclerView recyclerView,
                                     final OnItemClickListener listener) {
        super(context, recyclerView, new ItemClickListener() {
            @Override
            public boolean onItemClick(View view, int index) {
                int position = recyclerView.getChildAdapterPosition(view);
                return listener != null && position != RecyclerView.NO_POSITION && listener.onItemClick(view, position);
            }

            @Override
            public void onItemLongPress(View view, int index) {
                int position = recyclerView.getChildAdapterPosition(view);
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemLongClick(view, position);
                }
            }
        });
    }
}
