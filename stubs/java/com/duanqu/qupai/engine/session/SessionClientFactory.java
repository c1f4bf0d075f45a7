// Stand-in for the video SDK's SessionClientFactory (not served): made by the app, travels with a
// page request and makes the page's VideoSessionClient.
package com.duanqu.qupai.engine.session;

import android.content.Context;

import java.io.Serializable;

public interface SessionClientFactory extends Serializable {

    VideoSessionClient createSessionClient(Context context);
}
