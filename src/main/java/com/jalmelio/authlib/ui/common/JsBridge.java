package com.jalmelio.authlib.ui.common;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * A WebView JavaScript Interface to allow WebView page to
 * control the Activity displaying the WebView.
 *
 */
public class JsBridge {
    protected Context context;
    protected WebView webView;

    public JsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Callable from page script. context must be an Activity or the cast fails.
     */
    @JavascriptInterface
    public void exit() {
        ((Activity)context).finish();
    }

    /**
     * duration goes straight to Toast.makeText.
     */
    @JavascriptInterface
    public void showToast(String message, int duration) {
        Toast.makeText(this.context, message, duration).show();
    }
}
