// Stand-in for the danmaku library's text drawer (master.flame.danmaku, not served): draws one
// comment's text with its shadow, padding and optional border.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import master.flame.danmaku.danmaku.model.d;

public class i {

    public float measure(d danmaku, Paint paint) {
        paint.setTextSize(danmaku.k);
        return paint.measureText(String.valueOf(danmaku.b_3)) + 2 * danmaku.m;
    }

    public void draw(d danmaku, Canvas canvas, float left, float top, Paint paint) {
        String text = String.valueOf(danmaku.b_3);
        paint.setTextSize(danmaku.k);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(danmaku.f);
        paint.setShadowLayer(2f, 1f, 1f, danmaku.i);
        float baseline = top + danmaku.m - paint.ascent();
        canvas.drawText(text, left + danmaku.m, baseline, paint);
        paint.clearShadowLayer();
        if (danmaku.l != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(danmaku.l);
            canvas.drawRect(left, top, left + measure(danmaku, paint),
                    top + paint.descent() - paint.ascent() + 2 * danmaku.m, paint);
        }
    }
}
