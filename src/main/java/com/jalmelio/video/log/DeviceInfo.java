/*
 * Keeps one process-wide holder of device and app details, loaded lazily. getInstance binds the
 * application context and a preferences file on its first call only; later contexts are ignored.
 * The device id comes from the telephony service, with a generated key kept in preferences as a
 * fallback. Version details come from the package manager on the first getVersionCode call.
 */
package com.jalmelio.video.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.netlib.util.KeyGenerator;

/**
 * 此类用于获取设备的一些信息
 */
public class DeviceInfo {

    private Context context;
    private SharedPreferences prefs;
    private boolean initialized = false;
    private String imei, versionName;
    private int versionCode;
    private long firstInstallTime = -1;
    /**
     * These Build values are read once, when the singleton is created.
     */
    private String model = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;
    private String manufacturer = Build.MANUFACTURER;
    private int sdkVersion = Build.VERSION.SDK_INT;

    public static DeviceInfo getInstance(Context context) {
        return SingletonHolder.INSTANCE.init(context);
    }

    private DeviceInfo init(Context context) {
        if (!initialized) {
            this.context = context.getApplicationContext();
            initialized = true;
            this.prefs = context.getSharedPreferences("alc_session", Context.MODE_APPEND);
        }
        return this;
    }

    private static class SingletonHolder {
        /**
         * The holder class creates the instance on first access, and class initialization makes
         * this thread-safe.
         */
        static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    public String getImei() {
        if (this.imei == null) {
            loadImei();
        }
        return this.imei;
    }

    public int getVersionCode() {
        // 0 means not loaded yet; if the package lookup fails, the value stays 0 and is retried on
        // each call.
        if (versionCode == 0) {
            loadPackageInfo();
        }
        return versionCode;
    }

    private void loadPackageInfo() {
        PackageManager packageManager = this.context.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
            versionName = packInfo.versionName;
            versionCode = packInfo.versionCode;
            firstInstallTime = packInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadImei() {
        TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // no phone-state permission, or a platform that keeps the device id from apps
        }
        // A null or empty device id falls back to a stored or newly generated key.
        this.imei = getOrCreateKey("imei", deviceId);
    }

    private String getOrCreateKey(String key, String def) {
        Log.i("MX", "genKeyWithNotEmpty--->" + def);
        String result = def;
        // The order is the given value, then the stored one, then a new key that is committed so
        // later launches return the same value.
        if (TextUtils.isEmpty(result)) {
            result = this.prefs.getString(key, "");
            if (TextUtils.isEmpty(result)) {
                result = KeyGenerator.generate();
                this.prefs.edit().putString(key, result).commit();
            }
        }
        return result;
    }
}
