/*
 * Keeps one process-wide Application reference, set by the first getInstance call. Later calls
 * return the same instance and ignore their argument, and getApplication returns null until that
 * first call.
 */
package com.jalmelio.authlib;

import android.app.Application;

public class AuthContext {

    private static Application application;
    private static AuthContext instance = null;

    public static AuthContext getInstance(Application app) {
        if (instance == null) {
            instance = new AuthContext(app);
        }
        return instance;
    }

    private AuthContext(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
