// Stand-in for the video SDK's SessionPageRequest (not served): a page request that carries the
// app's SessionClientFactory and a piece of data.
package com.duanqu.qupai.engine.session;

import android.content.Context;

import java.io.Serializable;

public class SessionPageRequest extends PageRequest {

    private SessionClientFactory factory;
    private Serializable data;
    private transient VideoSessionClient client;

    public SessionPageRequest(SessionPageRequest src) {
        this.factory = src.factory;
        this.data = src.data;
    }

    public SessionPageRequest(SessionClientFactory factory, Serializable data) {
        this.factory = factory;
        this.data = data;
    }

    public SessionPageRequest setFactory(SessionClientFactory factory) {
        this.factory = factory;
        this.client = null;
        return this;
    }

    public SessionClientFactory getFactory() {
        return factory;
    }

    public Serializable getData() {
        return data;
    }

    public VideoSessionClient getVideoSessionClient(Context context) {
        if (client == null) {
            client = factory.createSessionClient(context);
        }
        return client;
    }
}
