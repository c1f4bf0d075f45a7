/*
 * A LinearLayout that reuses its height measure spec for the width, so under an exact height it is
 * measured as wide as it is tall.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AutomaticLineanLayout extends LinearLayout {
    public AutomaticLineanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutomaticLineanLayout(Context context) {
        super(context);
    }

    public AutomaticLineanLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
