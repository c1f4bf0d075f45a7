/*
 * An ImageView that passes its height measure spec as the width spec too, so an exact 100 px
 * height also gives it an exact 100 px width.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutomaticImageView extends ImageView {

	public AutomaticImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AutomaticImageView(Context context) {
		super(context);
	}
	public AutomaticImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}
}
