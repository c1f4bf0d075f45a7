/*
 * A collapsing toolbar layout for windows laid out stable and fullscreen behind the status bar.
 * Before each layout, it clears the parent class's stored window insets. It does this by
 * reflection on the private field lastInsets just before calling super.onLayout, so on API 21 and
 * above the parent lays out without those insets.
 */
package com.jalmelio.video.common.view.appbar;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

public class CompatCollapsingToolbarLayout extends CollapsingToolbarLayout {

    private boolean laidOut;

    public CompatCollapsingToolbarLayout(final Context context) {
        this(context, null);
    }

    public CompatCollapsingToolbarLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatCollapsingToolbarLayout(
            final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(
            final boolean changed, final int left, final int top, final int right, final int bottom) {
        // KITKAT_WATCH is API 20, so this branch runs only on API 21 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if ((getWindowSystemUiVisibility() & (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN))
                    == (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)){
                // layout extends under the status bar: reset the field "lastInsets" of CollapsingToolbarLayout
                try {
                    Field lastInsetsField = CollapsingToolbarLayout.class.getDeclaredField("lastInsets");
                    lastInsetsField.setAccessible(true);
                    lastInsetsField.set(this,null);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        laidOut = true;
        super.onLayout(changed, left, top, right, bottom);
    }

}
