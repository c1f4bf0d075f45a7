/*
 * A FrameLayout measured with its height spec in both dimensions, so its width follows the height
 * constraint and its children are measured inside that bound.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AutomaticLayout extends FrameLayout {

	public AutomaticLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AutomaticLayout(Context context) {
		super(context);
	}
	public AutomaticLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}

}
