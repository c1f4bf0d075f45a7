/*
 * Checks the server for a newer app version and shows it to the user. A check posts device and
 * version parameters to the update endpoint. Unless forced, checks are throttled to once per 12
 * hours and need a network connection. The reply is stored as JSON in PrefsManager under "data".
 * handleCachedUpdate later reads that reply, compares version_code with the installed version and
 * opens the update dialog. It clears the stored reply unless the update is force2, so a force2
 * update is offered again on each call until the installed version catches up.
 */
package com.jalmelio.video.misc.downapp.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.netlib.util.NetworkUtils;
import com.jalmelio.video.log.DeviceInfo;
import com.jalmelio.video.misc.downapp.DownAppUpdater;
import com.jalmelio.video.misc.downapp.pojo.DownAppPOJO;
import com.jalmelio.video.misc.prefs.PrefsManager;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class DownAppManager {

    private static class InstanceHolder {
        static final DownAppManager instance = new DownAppManager();
    }

    /**
     * Passes force=true, so the update request is sent even inside the 12-hour window.
     */
    public static void startUpdateCheck(Context context) {
        InstanceHolder.instance.checkUpdateIfDue(context, true);
    }

    /**
     * Sends the request only when shouldCheckNow allows it.
     */
    public static void checkUpdate(Context context) {
        InstanceHolder.instance.checkUpdateIfDue(context, false);
    }

    public static void forceCheckUpdate(Context context) {
        InstanceHolder.instance.checkUpdateIfDue(context, true);
    }

    /**
     * Returns true only when a stored update is newer than the installed version, and in that case
     * also opens the dialog.
     */
    public static boolean hasPendingUpdate(Context context) {
        return InstanceHolder.instance.handleCachedUpdate(context);
    }

    public static boolean isUpdateInProgress(Context context) {
        return InstanceHolder.instance.isUpdateRunning(context);
    }

    private boolean isUpdateRunning(Context context) {
        return false;
    }

    private void checkUpdateIfDue(final Context context, boolean force) {
        // shouldCheckNow runs first, so even forced calls record lastCheckTime when a check is
        // due.
        if (shouldCheckNow(context) || force) {
            RequestHelper.request("https://api.example/json.php?do=DownApp.Check", buildUpdateParams(context, true), DownAppPOJO.class).subscribe(new Subscriber<DownAppPOJO>() {
                @Override
                public void onNext(DownAppPOJO pojo) {
                    // Kept for handleCachedUpdate; shown now only over an activity, else at the next start.
                    PrefsManager.getInstance().putString("data", pojo.toString());
                    if (context instanceof Activity) handleCachedUpdate(context);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
        }
    }

    // 有网络时每 12 小时最多检查一次
    private boolean shouldCheckNow(Context context) {
        long lastTime = PrefsManager.getInstance().getLong("lastCheckTime", 0L);
        boolean doCheck = false;
        // 12 hours is 43,200,000 ms, and lastTime 0 means no check has been recorded yet. A check
        // from 10 hours ago therefore returns false. The time is saved only when a network is
        // available, so offline calls do not restart the window.
        if (lastTime == 0 || System.currentTimeMillis() - lastTime >= 12 * 60 * 60 * 1000) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                doCheck = true;
                PrefsManager.getInstance().putLong("lastCheckTime", System.currentTimeMillis());
            }
        }
        return doCheck;
    }

    private boolean handleCachedUpdate(Context context) {
        String update = PrefsManager.getInstance().getString("data", null);
        if (TextUtils.isEmpty(update)) return false;
        DownAppPOJO pojo = new Gson().fromJson(update, DownAppPOJO.class);
        if (pojo == null) return false;
        // A non-force2 reply is removed before the version test, so it is offered once.
        if (!pojo.isForce2()) {
            PrefsManager.getInstance().remove("data");
        }
        if (pojo.version_code > DeviceInfo.getInstance(context)
                .getVersionCode()) {
            showUpdate(context, pojo);
            return true;
        }

        // A stored reply that is not newer than the installed version is dropped, force2 included.
        PrefsManager.getInstance().remove("data");
        return false;
    }

    private void showUpdate(Context context, DownAppPOJO pojo) {
        DownAppUpdater.showUpdateDialog(context, pojo);
    }

    private Map<String, String> buildUpdateParams(final Context context, final boolean autoUpdate) {
        // An anonymous HashMap subclass fills the parameters in its instance initializer. Every
        // value is sent as a string.
        return new HashMap<String, String>() {
            {
                put("version_code",
                        String.valueOf(DeviceInfo.getInstance(context).getVersionCode()));
                put("auto_update", String.valueOf(autoUpdate));
                put("packagename", context.getPackageName());
                put("sys_ver_code", String.valueOf(Build.VERSION.SDK_INT));
                put("imei", DeviceInfo.getInstance(context).getImei());
            }
        };
    }
}
