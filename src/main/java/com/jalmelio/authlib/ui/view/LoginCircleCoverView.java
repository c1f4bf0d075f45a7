package com.jalmelio.authlib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelio.authlib.R;

/**
 * Draws three concentric stroked circles centered in the view.
 */
public class LoginCircleCoverView extends View {

    private Paint paint;

    private int viewWidth;     //view的宽度
    private int viewHeight;    //view的高度

    /**
     * Outline-only circles with a 1px stroke.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

    }

    /**
     * Both constructors create the paint that onDraw relies on.
     */
    public LoginCircleCoverView(Context context) {
        super(context);
        initPaint();
    }

    public LoginCircleCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        //get set location point (cx,cy)
        float cx = viewWidth / 2;
        float cy = viewHeight / 2;

        //small circle,set color then get the radius
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mxauth_login_circle_small));
        // All three circles share one center and are drawn smallest to largest, with radii and
        // colors from resources.
        canvas.drawCircle(cx, cy, getContext().getResources().getDimension(R.dimen.mxauth_login_circle_radius_small), paint);

        //middle circle
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mxauth_login_circle_middle));
        canvas.drawCircle(cx, cy, getContext().getResources().getDimension(R.dimen.mxauth_login_circle_radius_middle), paint);

        //big circle
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mxauth_login_circle_large));
        canvas.drawCircle(cx, cy, getContext().getResources().getDimension(R.dimen.mxauth_login_circle_radius_large), paint);
    }

    //get the view measure from the system
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes are used as-is. With wrap_content the view fills the space the parent offers,
        // and these sizes set the circles' center.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
