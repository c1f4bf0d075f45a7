/*
 * Adds a project Uri and a render mode to SessionPageRequest; both setters return the request so
 * calls can be chained. When the request is written into an Intent or read back from one, the
 * superclass fields are handled first. The project Uri then travels as the Intent's data.
 */
package com.duanqu.qupaicustomui.engine.session;

import android.content.Intent;
import android.net.Uri;

import com.duanqu.qupai.engine.session.SessionPageRequest;

/**
 * A request to render a project: the project file's Uri travels as the intent's data, with the
 * render mode.
 */
public class RenderRequest extends SessionPageRequest {

    /**
     * Marked transient, so Java serialization skips it; it is carried only through the Intent's
     * data.
     */
    private transient Uri _ProjectUri;
    private int _RenderMode;

    public RenderRequest(SessionPageRequest src) {
        super(src);
    }

    public RenderRequest setProject(Uri uri) {
        _ProjectUri = uri;
        return this;
    }

    public RenderRequest setRenderMode(int mode) {
        _RenderMode = mode;
        return this;
    }

    public Uri getProjectUri() {
        return _ProjectUri;
    }

    public int getRenderMode() {
        return _RenderMode;
    }

    @Override
    protected void marshall(Intent intent) {
        super.marshall(intent);
        // A null project leaves the Intent without data, and unmarshall then reads back null.
        intent.setData(_ProjectUri);
    }

    @Override
    protected void unmarshall(Intent intent) {
        super.unmarshall(intent);
        _ProjectUri = intent.getData();
    }
}
