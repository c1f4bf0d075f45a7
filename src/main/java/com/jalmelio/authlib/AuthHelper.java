/*
 * Static entry points for the auth library. Login state, token, user info and message counts are
 * read from or written to the AuthStateStore singleton, logout goes through AuthService, and two
 * methods start the login and profile screens.
 */
package com.jalmelio.authlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.AuthStateStore;
import com.jalmelio.authlib.srv.AuthService;
import com.jalmelio.authlib.ui.activities.LoginActivity;
import com.jalmelio.authlib.ui.activities.ProfileActivity;

public class AuthHelper {

    public static boolean isLogin(Context context) {
        return AuthStateStore.getInstance(context).getAuthInfo().isLogin();
    }

    public static void startLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // REORDER_TO_FRONT brings a LoginActivity already in the task to the front instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    public static void logout(Context context) {
        AuthService.getInstance(context).logout();
    }

    public static String getToken(){
        // Unlike the other methods, this uses the store's no-argument getInstance and takes no
        // context.
        return AuthStateStore.getInstance().getToken();
    }

    public static UserAuthInfo getUserAuthInfo(Context context){
        return AuthStateStore.getInstance(context).getAuthInfo();
    }

    public static void addMsgCount(Context context, int count){
        AuthStateStore.getInstance(context).addMsgCount(count);
    }

    /**
     * Writes the message count through the store.
     */
    public static void setMsgCount(Context context, int count){
        AuthStateStore.getInstance(context).setMsgCount(count);
    }

    public static void openProfile(Context context){
        context.startActivity(new Intent(context, ProfileActivity.class));
    }
}
