/*
 * Reports whether the active network is connected.
 */
package com.mx.zendezo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // No manager counts as offline, so DownloadManager.download reports failure instead of
            // enqueuing.
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network yields null info, which counts as offline.
        return info != null && info.isConnected();
    }
}
