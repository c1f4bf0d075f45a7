/*
 * Collects device, app and network identifiers and packs them into a DeviceSummaryEntity, which
 * getSummaryString serializes with Gson. getInstance returns one lazily created instance and binds
 * it, on the first call only, to the application context and the "alc_session" preferences that
 * the other methods use. Most getters fill a field on first need from the platform and return the
 * stored value afterwards. An empty identifier is replaced with a random one saved in those
 * preferences, so later runs read back the same value.
 */
package com.jalmelio.authlib.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AlcDeviceInfo {

    public static final String NETWORK_TYPE_UNKNOWN = "unknown";
    public static final String NETWORK_TYPE_DISCONNECT = "disconnect";
    public static final String NETWORK_TYPE_WIFI = "wifi";
    public static final String NETWORK_TYPE_WAP = "wap";
    public static final String NETWORK_TYPE_2G = "2g";
    public static final String NETWORK_TYPE_3G = "3g";

    private Context mContext;
    private SharedPreferences mPreferences;

    private String imei;
    private String imsi;
    private String androidId;
    private String mac;
    private String versionName;
    private int versionCode;
    private String channel;
    private String subChannel;
    private String netType;
    /**
     * Guards init so only the first context passed to getInstance is kept; later contexts are
     * ignored.
     */
    private boolean isInitialized = false;
    /**
     * -1 means not yet read; ensurePackageInfo replaces it.
     */
    private long firstInstallTime = -1;

    private DeviceSummaryEntity summary;

    private String model = Build.MODEL;
    private String release = Build.VERSION.RELEASE;
    private String manufacturer = Build.MANUFACTURER;
    private int sdk = Build.VERSION.SDK_INT;

    /**
     * The instance is created when getInstance first touches this holder; JVM class initialization
     * runs that only once.
     */
    private static class SingletonHolder {
        static final AlcDeviceInfo instance = new AlcDeviceInfo();
    }

    public static AlcDeviceInfo getInstance(Context context) {
        return SingletonHolder.instance.init(context);
    }

    private AlcDeviceInfo init(Context context) {
        if (!isInitialized) {
            // The application context is stored so the process-wide instance does not keep
            // whichever Activity or Service passed it in.
            mContext = context.getApplicationContext();
            isInitialized = true;
            mPreferences = context.getSharedPreferences("alc_session", Context.MODE_APPEND);
        }
        return this;
    }

    public String getSummaryString() {
        return new Gson().toJson(getSummary());
    }

    /**
     * Each getter result is copied once. A later change, e.g. switching from wifi to mobile data
     * or setting a sub-channel, does not reach the cached summary or getSummaryString.
     */
    public DeviceSummaryEntity getSummary() {
        if (summary != null) {
            return summary;
        }
        summary = new DeviceSummaryEntity();
        summary.imei = getImei();
        summary.imsi = getImsi();
        summary.androidId = getAndroidID();
        summary.mac = getMacAddress();
        summary.ver = getVersionName();
        summary.vcode = getVersionCode();
        summary.channel = getChannel();
        summary.subChannel = getSubChannel();
        summary.net = getNetworkTypeName();
        summary.install = getFirstInstallTime();
        summary.model = model;
        summary.manufacturer = manufacturer;
        summary.sdk = sdk;
        summary.release = release;
        summary.dpi = getScreenSize();
        return summary;
    }

    /**
     * Not cached. No connectivity manager, no active network or no connection gives "disconnect";
     * wifi gives "wifi"; mobile gives "wap" when the http.proxyHost property is set, else "3g" or
     * "2g" by isFastMobileNetwork; any other type, e.g. ethernet, gives "unknown".
     */
    public String getNetworkTypeName() {
        String networkTypeName = NETWORK_TYPE_DISCONNECT;
        ConnectivityManager cm = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return networkTypeName;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return networkTypeName;
        }
        if (!info.isConnected()) {
            return networkTypeName;
        }
        String typeName = info.getTypeName();
        if ("WIFI".equalsIgnoreCase(typeName)) {
            networkTypeName = NETWORK_TYPE_WIFI;
        } else if ("MOBILE".equalsIgnoreCase(typeName)) {
            String proxy = System.getProperty("http.proxyHost");
            if (!TextUtils.isEmpty(proxy)) {
                networkTypeName = NETWORK_TYPE_WAP;
            } else if (isFastMobileNetwork(mContext)) {
                networkTypeName = NETWORK_TYPE_3G;
            } else {
                networkTypeName = NETWORK_TYPE_2G;
            }
        } else {
            networkTypeName = NETWORK_TYPE_UNKNOWN;
        }
        return networkTypeName;
    }

    /**
     * True for EVDO 0/A/B, HSDPA, HSPA, HSUPA, HSPA+, UMTS, EHRPD and LTE. False for 1xRTT, CDMA,
     * EDGE, GPRS, iDEN, any type not listed, and when there is no telephony service.
     */
    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            default:
                return false;
        }
    }

    /**
     * ensureTelephonyManager fills imei and imsi together, so calling either getter first also
     * caches the other; afterwards imei is non-empty.
     */
    public String getImei() {
        if (imei == null) {
            ensureTelephonyManager();
        }
        return imei;
    }

    public String getImsi() {
        if (imsi == null) {
            ensureTelephonyManager();
        }
        return imsi;
    }

    /**
     * A missing or empty ANDROID_ID falls back to the id stored under the "androidId" preference
     * key.
     */
    public String getAndroidID() {
        if (androidId == null) {
            androidId = Settings.Secure.getString(
                    mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId = genKeyWithNotEmpty("androidId", androidId);
        }
        return androidId;
    }

    public String getVersionName() {
        if (versionName == null) {
            ensurePackageInfo();
        }
        return versionName;
    }

    /**
     * 0 doubles as the not-loaded marker, so an app whose version code really is 0 queries the
     * package manager on every call.
     */
    public int getVersionCode() {
        if (versionCode == 0) {
            ensurePackageInfo();
        }
        return versionCode;
    }

    public void setSubChannel(String subChannel) {
        // commit writes synchronously before returning. getSubChannel reads the value straight
        // from preferences, uncached, and returns null when it was never set.
        mPreferences.edit().putString("subChannel", subChannel).commit();
    }

    public String getSubChannel() {
        return mPreferences.getString("subChannel", null);
    }

    /**
     * Reads the CHANNEL entry of the app's manifest meta-data; a missing or empty entry becomes
     * "default". If the package lookup fails, channel stays null and the next call tries again.
     */
    public String getChannel() {
        if (channel == null) {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo appInfo;
            try {
                appInfo = packageManager.getApplicationInfo(
                        mContext.getPackageName(), PackageManager.GET_META_DATA);
                channel = appInfo.metaData == null ? null : appInfo.metaData.getString("CHANNEL");
                if (TextUtils.isEmpty(channel)) {
                    channel = "default";
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    public long getFirstInstallTime() {
        if (firstInstallTime == -1) {
            ensurePackageInfo();
        }
        return firstInstallTime;
    }

    /**
     * Asks WifiManager first and falls back to the sysfs address files when that gives an empty
     * string; any non-null result, even an empty one, is cached.
     */
    public String getMacAddress() {
        if (mac != null) {
            return mac;
        }
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        mac = wifiInfo.getMacAddress();
        if (TextUtils.isEmpty(mac)) {
            mac = getMacAddressByFile();
        }
        return mac;
    }

    /**
     * One lookup sets versionName, versionCode and firstInstallTime, so any of their getters loads
     * all three. On failure they keep their not-loaded values and the getters retry.
     */
    private void ensurePackageInfo() {
        PackageManager packageManager = mContext.getPackageManager();
        String packageName = mContext.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full screen size in pixels from the system resources, formatted width*height; e.g. 1080 by
     * 1920 gives "1080*1920".
     */
    private String getScreenSize(){
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return String.valueOf(width) + "*" + String.valueOf(height);
    }

    /**
     * Each identifier is handled on its own. If the device id call throws, imei keeps its old
     * value and then falls back to the stored or generated id, and the same holds for imsi.
     */
    private void ensureTelephonyManager() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // no phone-state permission, or a platform that keeps the device id from apps
        }
        imei = genKeyWithNotEmpty("imei", imei);
        try {
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
            // keep the previous value, a generated one is used if it is empty
        }
        imsi = genKeyWithNotEmpty("imsi", imsi);
    }

    // returns the value, or a stored or newly generated id when it is empty
    private String genKeyWithNotEmpty(String key, String original) {
        // Example: on a first run with no device id, the "imei" key has no saved value, so a new
        // ShortUUID is stored and returned; later runs get that stored id back.
        if (TextUtils.isEmpty(original)) {
            String saved = mPreferences.getString(key, null);
            if (TextUtils.isEmpty(saved)) {
                String randomString = ShortUUID.generate();
                mPreferences.edit().putString(key, randomString).commit();
                return randomString;
            }
            return saved;
        }
        return original;
    }

    /**
     * Reads the first line of the wlan0 address file, or of the eth0 one if wlan0 cannot be
     * opened; returns an empty string when neither opens or reading fails.
     */
    private String getMacAddressByFile() {
        String result = "";
        String Mac = "";
        FileReader fstream = null;

        try {
            fstream = new FileReader("/sys/class/net/wlan0/address");
        } catch (FileNotFoundException e) {
            try {
                fstream = new FileReader("/sys/class/net/eth0/address");
            } catch (FileNotFoundException e1) {
                fstream = null;
            }
        }

        BufferedReader in = null;
        if (fstream != null) {
            try {
                in = new BufferedReader(fstream, 1024);
                Mac = in.readLine();
            } catch (IOException e) {
                // an unreadable file yields an empty address
            } finally {
                if (fstream != null) {
                    try {
                        fstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        result = Mac;
        return result;
    }
}
