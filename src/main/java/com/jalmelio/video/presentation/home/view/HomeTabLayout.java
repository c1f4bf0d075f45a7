/*
 * Home-screen TabLayout that adds no behavior. The one-argument constructor passes null attributes
 * to the two-argument one.
 */
package com.jalmelio.video.presentation.home.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class HomeTabLayout extends TabLayout {

    public HomeTabLayout(Context context) {
        this(context, null);
    }

    public HomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
