/*
 * Builds its three children in code: a back image at the start, a centred title, and a text button
 * at the end whose label defaults to R.string.titlebar_next. The title comes from the android:text
 * attribute on the layout tag, as either a string resource or literal text. Both buttons share one
 * onClick, which calls leftClick or rightClick only when the view's context implements
 * IVideoPhotoInterface; in any other context the clicks do nothing. setTitle, setRightText and
 * setShowRight change the bar after inflation.
 */
package com.duanqu.qupaicustomui.photolib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupaicustomui.R;

/**
 * Title bar of the media pages: back on the left, the title (android:text) in the middle and a
 * text button on the right; the buttons call the page's IVideoPhotoInterface.
 */
public class TitleBarLayout extends FrameLayout implements View.OnClickListener {

    private final ImageView left;
    private final TextView title;
    private final TextView right;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp turned into pixels, for example 36 px at density 3; used as padding on all sides
        // of the back image and on the sides of the right button.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        left = new ImageView(context);
        // Fixed ids let layouts or code look up the two buttons inside the bar.
        left.setId(R.id.titlebar_left);
        left.setImageResource(R.drawable.titlebar_back);
        left.setPadding(pad, pad, pad, pad);
        left.setOnClickListener(this);
        // Full height, so the whole height of the bar at that end can be tapped.
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        if (attrs != null) {
            // A reference such as @string/x gives its resource id, and a literal gives 0, in which
            // case the raw text is used. With no android:text at all, the raw value is null and
            // the title shows empty.
            int textRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            title.setText(textRes != 0 ? context.getString(textRes)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        right = new TextView(context);
        right.setId(R.id.titlebar_right);
        right.setTextColor(Color.WHITE);
        right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        right.setGravity(Gravity.CENTER);
        right.setPadding(pad, 0, pad, 0);
        right.setText(R.string.titlebar_next);
        right.setOnClickListener(this);
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setRightText(CharSequence text) {
        right.setText(text);
    }

    public void setShowRight(boolean show) {
        right.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // getContext() is the context the view was inflated with. If that is a wrapper rather than
        // the activity itself, this check fails and no callback runs.
        if (!(getContext() instanceof IVideoPhotoInterface)) {
            return;
        }
        IVideoPhotoInterface host = (IVideoPhotoInterface) getContext();
        // Compared by identity against the two child views that have this listener.
        if (v == left) {
            host.leftClick();
        } else if (v == right) {
            host.rightClick();
        }
    }
}
