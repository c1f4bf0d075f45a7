/*
 * Carries auth-state changes as an app-internal broadcast. broadcastAuthState packs a login flag
 * and, when logged in, the UserAuthInfo's toString() text. onReceive rebuilds it with
 * UserAuthInfo.fromJson, or uses an empty UserAuthInfo for a logout, and passes it to the
 * listener; AuthStateStore is the listener that registers it.
 */
package com.jalmelio.authlib.srv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.authlib.entity.UserAuthInfo;

/**
 * 当登录状态发生改变时，需要接收这个广播
 */
public class MxAuthStateReceiver extends BroadcastReceiver {

    private MxAuthStateListener listener;

    public static void broadcastAuthState(Context context, Boolean isLogin, UserAuthInfo userAuth) {
        Intent intent = new Intent("com.jalmelio.mxauth.state.broadcast");
        // Restricting the intent to this package keeps other apps from receiving it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("isLogin", isLogin);
        if (isLogin && userAuth != null) {
            intent.putExtra("authStr", userAuth.toString());
        }

        context.sendBroadcast(intent);
    }

    public MxAuthStateReceiver(MxAuthStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.jalmelio.mxauth.state.broadcast".equals(intent.getAction())) {
            if (listener != null) {
                UserAuthInfo authInfo;
                if (intent.getBooleanExtra("isLogin", false)) {
                    authInfo = UserAuthInfo.fromJson(intent.getStringExtra("authStr"));
                } else {
                    authInfo = new UserAuthInfo();
                }
                listener.onAuthStateChanged(authInfo);
            }
        }
    }


    public interface MxAuthStateListener {
        void onAuthStateChanged(UserAuthInfo authInfo);
    }
}
