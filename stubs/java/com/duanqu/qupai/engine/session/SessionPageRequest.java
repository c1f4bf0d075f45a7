// Stand-in for the video SDK's SessionPageRequest (not served): a page request that carries the
// app's SessionClientFactory (the piece of data the app may pass along is read by no page).
package com.duanqu.qupai.engine.session;

import android.content.Context;

import java.io.Serializable;

public class SessionPageRequest extends PageRequest {

    private SessionClientFactory factory;
    private transient VideoSessionClient client;

    public SessionPageRequest(SessionPageRequest src) {
        this.factory = src.factory;
    }

    public SessionPageRequest(SessionClientFactory factory, Serializable data) {
        this.factory = factory;
    }

    public SessionPageRequest setFactory(SessionClientFactory factory) {
        this.factory = factory;
        this.client = null;
        return this;
    }

    public VideoSessionClient getVideoSessionClient(Context context) {
        if (client == null) {
            client = factory.createSessionClient(context);
        }
        return client;
    }
}
