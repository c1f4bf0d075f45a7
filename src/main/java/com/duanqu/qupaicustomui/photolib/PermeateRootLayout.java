package com.duanqu.qupaicustomui.photolib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of a page drawn under transparent system bars: it keeps its content clear of them.
 */
public class PermeateRootLayout extends LinearLayout {

    public PermeateRootLayout(Context context) {
        this(context, null);
    }

    public PermeateRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setFitsSystemWindows(true);
    }
}
