/*
 * Creates danmaku items from a DanmakuContext and sends report requests for a comment's text and
 * time. createDanmaku uses the stored Android context for sizing, while reportDanmaku is static
 * and needs no instance.
 */
package com.jalmelio.video.presentation.play.danmaku;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.d;

import com.jalmelio.netlib.request.RequestHelper;

import rx.Subscriber;

public class DanmakuHelper {

    private Context context;
    private DanmakuContext danmakuContext;
    private master.flame.danmaku.danmaku.a.a_2 parser;

    public DanmakuHelper(Context context, DanmakuContext danmakuContext, master.flame.danmaku.danmaku.a.a_2 parser) {
        this.context = context;
        this.danmakuContext = danmakuContext;
        this.parser = parser;
    }

    public static void reportDanmaku(String url, String content, long time) {
        // The comment, URI-encoded, and the time are appended with "&", so url must already carry
        // a query string. For example, content "a b" at 1200 adds "&desc=a%20b&current_time=1200".
        // The response and any error are ignored.
        url = url + "&desc=" + Uri.encode(content) + "&current_time=" + time;
        RequestHelper.request(url, Boolean.class).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object obj) {
                onReport((Boolean) obj);
            }

            public void onReport(Boolean report) {

            }
        });
    }

    public d createDanmaku(String content, long time, boolean isMe) {
            // Sets fixed values on a new item and its time from the argument; the isMe branch sets
            // two more fields only for the user's own comment.
            d danmaku = danmakuContext.u.a(1);
            danmaku.b_3 = content;
            danmaku.m = 5;
            // dpToPx(18) with a scale of 3.0 gives (int)(18*3+0.5) = 54.
            danmaku.k = dpToPx(18);
            danmaku.f = Color.WHITE;
            danmaku.i = Color.GRAY;
            danmaku.d(time);
            if (isMe) {
                danmaku.l=0xFF00FFAA;
                danmaku.n=1;
            }
            return danmaku;
    }

    public int dpToPx(float dpValue) {
        // scaledDensity also follows the user's font scale, and adding 0.5 before truncation
        // rounds to the nearest pixel.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dpValue * scale + 0.5f);
    }
}
