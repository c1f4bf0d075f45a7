/*
 * Gathers the auth screens' layout and view ids into two nested holders, Layout and Id. Each field
 * copies the matching R value, so callers can name these resources through AuthResources instead
 * of R.
 */
package com.jalmelio.authlib;

/**
 * The resource ids the auth screens use, the same ids as in R.
 */
public class AuthResources {

    /**
     * Layouts of the login, profile and profile editor screens.
     */
    public static class Layout {
        public static final int mxauth_login_activity = R.layout.mxauth_login_activity;
        public static final int mxauth_profile_activity = R.layout.mxauth_profile_activity;
        public static final int mxauth_profile_editor_activity = R.layout.mxauth_profile_editor_activity;
    }

    /**
     * View ids of the auth screens: toolbar, login progress, register and the three social
     * buttons, network error view, the two editor parts and the fragment container.
     */
    public static class Id {
        public static final int toolbar = R.id.toolbar;
        public static final int loginProgress = R.id.loginProgress;
        public static final int registerBtn = R.id.registerBtn;
        public static final int qqBtn = R.id.qqBtn;
        public static final int weixinBtn = R.id.weixinBtn;
        public static final int weiboBtn = R.id.weiboBtn;
        public static final int mainView = R.id.mainView;
        public static final int netErrAndLoad = R.id.netErrAndLoad;
        public static final int editorPart1 = R.id.editorPart1;
        public static final int editorPart2 = R.id.editorPart2;
        public static final int fragmentContainer = R.id.fragmentContainer;
    }
}
