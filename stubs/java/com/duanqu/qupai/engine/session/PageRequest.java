// Stand-in for the video SDK's PageRequest (not served): a request to open a page (an Activity)
// that travels inside the Intent. The page is the Activity class that declares the request class
// (e.g. EditorActivity.Request opens EditorActivity); the page reads its request back with from().
package com.duanqu.qupai.engine.session;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

public abstract class PageRequest implements Serializable {

    private static final String EXTRA_REQUEST = "com.duanqu.qupai.engine.session.PageRequest";

    public static PageRequest from(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }
        PageRequest request = (PageRequest) intent.getSerializableExtra(EXTRA_REQUEST);
        if (request != null) {
            request.unmarshall(intent);
        }
        return request;
    }

    protected void marshall(Intent intent) {
        intent.putExtra(EXTRA_REQUEST, this);
    }

    protected void unmarshall(Intent intent) {
    }

    /** The Activity declaring this request class or, failing that, one of its superclasses. */
    protected Class<?> getPageClass() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Class<?> owner = c.getEnclosingClass();
            if (owner != null && Activity.class.isAssignableFrom(owner)) {
                return owner;
            }
        }
        throw new IllegalStateException("no page for " + getClass().getName());
    }

    public Intent createIntent(Activity from) {
        Intent intent = new Intent(from, getPageClass());
        marshall(intent);
        return intent;
    }

    public void startForResult(Activity from, int requestCode) {
        from.startActivityForResult(createIntent(from), requestCode);
    }
}
