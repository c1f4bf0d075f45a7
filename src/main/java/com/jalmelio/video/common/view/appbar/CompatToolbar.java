/*
 * A toolbar that, when the window draws behind the status bar, grows once by the status bar's
 * height. It also pads its top by the same amount so its content stays below the status bar.
 */
package com.jalmelio.video.common.view.appbar;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelio.video.log.DisplayUtils;

public class CompatToolbar extends Toolbar {

    private boolean laidOut;

    public CompatToolbar(final Context context) {
        this(context, null);
    }

    public CompatToolbar(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public CompatToolbar(
            final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onLayout(
            final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout adjusts the toolbar; later passes would otherwise add the status
        // bar height again each time.
        if (!laidOut){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Both LAYOUT_STABLE and LAYOUT_FULLSCREEN must be set; one flag alone leaves the
                // toolbar unchanged.
                if ((getWindowSystemUiVisibility() & (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN))
                        == (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)){
                    // extend the toolbar under the status bar by the status bar height
                    final int statusBarHeight = DisplayUtils.getStatusBarHeight();
                    getLayoutParams().height = getHeight() + statusBarHeight;
                    // Replaces all padding, so left, right and bottom become 0.
                    setPadding(0,statusBarHeight,0,0);
                }
            }
            laidOut= true;
        }
    }
}
