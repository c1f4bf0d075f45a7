// Stand-in for the video SDK's PhotoComposeTrack (not served): the SDK's analytics sink. Events go
// to the log; nothing is sent anywhere.
package com.duanqu.qupai.track;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class PhotoComposeTrack {

    private final Context context;

    public PhotoComposeTrack(Context context) {
        this.context = context;
    }

    public void track(int eventId, Map<String, Object> params) {
        Log.i("PhotoComposeTrack", context.getPackageName() + " event " + eventId + " " + params);
    }
}
