package com.duanqu.qupaicustomui.app;

import android.app.Application;

/**
 * Application base of the app: the editor's code reaches the application through
 * getBaseApplication().
 */
public class QupaiApplication extends Application {

    private static QupaiApplication baseApplication;

    public static QupaiApplication getBaseApplication() {
        return baseApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        baseApplication = this;
    }
}
