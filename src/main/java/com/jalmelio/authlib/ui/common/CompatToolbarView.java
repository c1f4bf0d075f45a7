/*
 * Extends the toolbar so that, when the window lays content out under the status bar, it grows
 * once by the status bar height and pads its top by the same amount. This keeps its own content
 * below the bar.
 */
package com.jalmelio.authlib.ui.common;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.authlib.util.SystemBarUtils;

/**
 * Toolbar View compat with translucent status bar
 */
public class CompatToolbarView extends Toolbar {
    /**
     * Set after the first layout so the extra height is added only once; later layouts would
     * otherwise keep adding it to an already grown height.
     */
    private boolean layoutApplied;

    public CompatToolbarView(Context context) {
        this(context, null);
    }

    public CompatToolbarView(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.toolbarStyle);
    }

    public CompatToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!layoutApplied) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getWindowSystemUiVisibility() & (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE)) ==
                    (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE)) {
                // apply translucent status bar
                int statusHeight = SystemBarUtils.getStatusBarHeight();

                ViewGroup.LayoutParams params = getLayoutParams();
                // Example: a 56 px toolbar with a 24 px status bar becomes 80 px tall with 24 px
                // top padding, leaving 56 px for content.
                params.height = getHeight() + statusHeight; // keep the original content height unchanged

                setPadding(0, statusHeight, 0, 0);
            }

            layoutApplied = true;
        }
    }
}
