/*
 * A LinearLayout that draws a mostly transparent white line along its top edge. The Paint is
 * created on the first draw and reused, and the line is drawn before the children so they paint
 * over it.
 */
package com.duanqu.qupaicustomui.editor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DrawLineLayout extends LinearLayout {
    Paint mPaint;

    public DrawLineLayout(Context context) {
        super(context);
    }

    public DrawLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Created once, on the first draw, rather than in the constructors.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setColor(Color.parseColor("#1affffff"));
        }
        // With the default stroke width of 0, Paint draws a hairline across the full width at y =
        // 0.
        canvas.drawLine(0, 0, getWidth(), 0, mPaint);
        super.dispatchDraw(canvas);
    }
}
