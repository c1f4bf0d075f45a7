/*
 * A FrameLayout that calls every registered OnLayoutListem after each layout pass, once the
 * children have been placed, whether or not its bounds changed.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the editor screen; tells its listeners after each layout pass.
 */
public class EditRootLayout extends FrameLayout {

    public interface OnLayoutListem {
        void chage();
    }

    private final List<OnLayoutListem> listeners = new ArrayList<>();

    public EditRootLayout(Context context) {
        super(context);
    }

    public EditRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOnLayoutListem(OnLayoutListem listener) {
        listeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Iterates a copy, so a listener that registers another during chage does not break the
        // loop; the new listener runs from the next pass.
        for (OnLayoutListem l : new ArrayList<>(listeners)) {
            l.chage();
        }
    }
}
