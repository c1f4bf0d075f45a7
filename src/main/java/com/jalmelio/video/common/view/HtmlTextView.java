/*
 * Converts HTML to spans, then replaces each URLSpan with a ClickableSpan over the same range and
 * with the same flags. That span records lastClickTime and hands the url to the navigator, if one
 * is set. When the navigator is null, a tap on a link only updates the time.
 */
package com.jalmelio.video.common.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.video.common.contract.TargetNavigator;

/**
 * A TextView showing HTML whose links open through a TargetNavigator. lastClickTime holds the time
 * of the last link tap, so a click handler on the view or its parent can skip that same tap.
 */
public class HtmlTextView extends TextView {

    public long lastClickTime;

    public HtmlTextView(Context context) {
        this(context, null);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(final TargetNavigator navigator, String html) {
        // Null html is treated as empty text.
        Spanned spanned = Html.fromHtml(html == null ? "" : html);
        // The text is copied into a builder so that spans can be removed and added; the result of
        // fromHtml is only a Spanned.
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = urlSpan.getURL();
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            int flags = text.getSpanFlags(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    lastClickTime = System.currentTimeMillis();
                    if (navigator != null) {
                        navigator.openUri(url);
                    }
                }
            }, start, end, flags);
        }
        setText(text);
        // LinkMovementMethod delivers taps to the ClickableSpans; without it the links do not
        // respond.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
