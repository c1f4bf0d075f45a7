/*
 * Process-wide singleton that gathers device and app details. It looks each value up once and
 * keeps it in a field. IMEI, IMSI and Android ID fall back to values stored in the "net_session"
 * preferences, or to a newly generated and saved key. getDeviceSummary builds a
 * DeviceSummaryEntity once and caches it, and toJsonString serialises that cached summary with
 * Gson. getInstance must be given a Context before any lookup, because the lookups use the context
 * and prefs that init sets.
 */
package com.jalmelio.netlib.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalmelio.netlib.util.KeyGenerator;
import com.jalmelio.authlib.entity.DeviceSummaryEntity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 获取设备的唯一标识Key，获取手机的基本信息
 */
public class DeviceInfo {

    /**
     * Application context taken from the first getInstance call; it is used for every
     * system-service and package lookup.
     */
    private Context context;
    private SharedPreferences prefs;

    /**
     * Once set, later getInstance calls reuse the first context and preferences and ignore the
     * context they pass.
     */
    private boolean initialized = false;
    private String imei;        // 获取IMEI号，唯一标识
    private String imsi;
    private String androidId;
    private String mac;
    private DeviceSummaryEntity deviceSummary;

    private String versionName;
    private int versionCode;

    private String channel;
    /**
     * -1 means the package info has not been loaded yet.
     */
    private long firstInstallTime = -1;


    /**
     * These Build values are read once, when the singleton is constructed.
     */
    private String model = Build.MODEL;
    private String release = Build.VERSION.RELEASE;
    private String manufacturer = Build.MANUFACTURER;
    private int sdk = Build.VERSION.SDK_INT;

    /**
     * Holder idiom: the instance is made when the holder class is first used, and JVM class
     * initialisation makes that happen only once.
     */
    private static class DeviceInfoHolder {
        static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    public static DeviceInfo getInstance(Context context) {
        return DeviceInfoHolder.INSTANCE.init(context);
    }

    private DeviceInfo init(Context context) {
        if (!initialized) {
            this.context = context.getApplicationContext();
            this.initialized = true;
            // The preferences come from the passed context, not from the application context
            // stored above.
            this.prefs = context.getSharedPreferences("net_session", Context.MODE_APPEND);
        }
        return this;
    }

    public String toJsonString() {
        Gson gson = new Gson();
        // Because the summary is cached, later calls repeat the values from the first build,
        // including the network type at that moment.
        return gson.toJson(this.getDeviceSummary());
    }


    /**
     * 获取APP基本信息
     *
     * @return
     */
    public DeviceSummaryEntity getDeviceSummary() {

        // Built once; later calls return the same object, even after the network or other values
        // change.
        if (deviceSummary != null) {
            return deviceSummary;
        }

        deviceSummary = new DeviceSummaryEntity();
        deviceSummary.imei = getImei();
        deviceSummary.imsi = getImsi();
        deviceSummary.androidId = getAndroidId();
        deviceSummary.mac = getMacAddress();
        deviceSummary.ver = getVersionName();

        deviceSummary.vcode = getVersionCode();
        deviceSummary.channel = getChannel();
        // Read from the "subChannel" preference, and null when that key is absent.
        deviceSummary.subChannel = getSubChannel();

        deviceSummary.net = getNetworkType();
        deviceSummary.install = getFirstInstallTime();

        deviceSummary.model = model;
        deviceSummary.manufacturer = manufacturer;
        deviceSummary.sdk = sdk;
        deviceSummary.release = release;
        // The dpi field holds the screen pixel size as width*height, e.g. "1080*1920", from
        // getScreenSize.
        deviceSummary.dpi = getScreenSize();

        return deviceSummary;
    }


    /**
     * 获取网络类型
     *
     * @return
     */
    public String getNetworkType() {
        // Possible results are "wifi", "3g", "2g", "wap", "unknown" and "disconnect". No
        // connectivity service, no active network, or a network that is not connected all give
        // "disconnect".
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if (info == null) {
                return "disconnect";
            }

            if (!info.isConnected()) {
                return "disconnect";
            }

            String type = info.getTypeName();

            if ("WIFI".equalsIgnoreCase(type)) {
                return "wifi";
            } else if ("MOBILE".equalsIgnoreCase(type)) {
                // APN
                String proxyHost = System.getProperty("http.proxyHost");
                // A mobile network with a system HTTP proxy set is reported as "wap"; otherwise
                // the radio type chooses between "3g" and "2g".
                if (TextUtils.isEmpty(proxyHost)) {
                    return is3GNetwork(context) ? "3g" : "2g";
                } else {
                    return "wap";
                }
            } else {
                return "unknown";
            }
        }

        return "disconnect";
    }

    private static boolean is3GNetwork(Context context) {
        boolean is3G = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }

        // LTE is counted here too, so an LTE phone is reported as "3g". CDMA, GPRS, EDGE, IDEN,
        // unknown and any unlisted type give false and so "2g".
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
                is3G = true;
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                is3G = false;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                is3G = true;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                is3G = true;
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                is3G = false;
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
                is3G = true;
                break;

            case TelephonyManager.NETWORK_TYPE_HSPA:
                is3G = true;
                break;

            case TelephonyManager.NETWORK_TYPE_HSUPA:
                is3G = true;
                break;

            case TelephonyManager.NETWORK_TYPE_EHRPD:
                is3G = true;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                is3G = true;
                break;

            case TelephonyManager.NETWORK_TYPE_HSPAP:
                is3G = true;
                break;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                is3G = false;
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                is3G = true;
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                is3G = false;
        }

        return is3G;
    }


    /**
     * 获取手机IMEI号
     * TODO  缺少权限时处理
     *
     * @return
     */
    public String getImei() {

        // A null IMEI reloads both telephony ids, so it also refreshes the IMSI.
        if (imei == null) {
            loadTelephonyIds();
        }
        return imei;
    }

    public String getImsi() {
        if (null == imsi) {
            loadTelephonyIds();
        }
        return imsi;
    }

    /**
     * Each id goes through getOrPersist, so a missing or empty value is replaced by a stored or
     * newly generated key.
     */
    private void loadTelephonyIds() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without the phone-state permission, getDeviceId throws SecurityException and imei
            // keeps its old value, which is null on the first load.
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            // no phone-state permission, or a platform that keeps the device id from apps
        }
        // A real IMEI is returned but not stored; only a generated key is saved, under "imei".
        imei = getOrPersist("imei", imei);
        try {
            // Any exception from getSubscriberId is swallowed, and the IMSI then falls back the
            // same way under "imsi".
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
        }
        imsi = getOrPersist("imsi", imsi);
    }


    /**
     * 获取AndroidId
     *
     * @return
     */
    public String getAndroidId() {

        if (androidId == null) {
            // Same fallback as the telephony ids: an empty Android ID becomes the stored or a
            // generated "androidId" key.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            androidId = getOrPersist("androidId", androidId);
        }
        return androidId;
    }


    /**
     * 获取包的版本
     *
     * @return
     */
    public String getVersionName() {
        if (versionName == null) {
            loadPackageInfo();
        }
        return versionName;
    }

    public int getVersionCode() {
        // 0 means not loaded yet. If the package lookup fails, it stays 0 and the lookup is
        // retried on every call.
        if (versionCode == 0) {
            loadPackageInfo();
        }
        return versionCode;
    }

    public String getSubChannel() {
        return prefs.getString("subChannel", null);
    }

    /**
     * 获取渠道
     *
     * @return
     */
    public String getChannel() {

        // Reads CHANNEL from the manifest meta-data and falls back to "default" when it is missing
        // or empty. If the package lookup throws, channel stays null and is looked up again next
        // time.
        if (channel == null) {

            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                channel = metaData == null ? null : metaData.getString("CHANNEL");

                if (TextUtils.isEmpty(channel)) {

                    channel = "default";    //如果配置不正确，而且没有default
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return channel;
    }


    /**
     * 获取首次安装时间
     *
     * @return
     */
    public long getFirstInstallTime() {

        if (firstInstallTime == -1) {
            loadPackageInfo();
        }

        return firstInstallTime;
    }


    /**
     * 获取mac地址
     *
     * @return
     */
    public String getMacAddress() {
        // Any non-null value is cached, including an empty string from the file fallback.
        if (mac != null) {
            return mac;
        }

        // Android手机，获取 Wi-Fi MAC
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        mac = wifiInfo.getMacAddress();

        if (TextUtils.isEmpty(mac)) {
            // An empty Wi-Fi MAC falls back to the kernel network files.
            mac = readMacFromFile();
        }
        return mac;
    }


    /**
     * 获取应用包的信息
     */
    private void loadPackageInfo() {
        // One lookup fills versionName, versionCode and firstInstallTime together; on failure all
        // three keep their not-loaded values.
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            firstInstallTime = info.firstInstallTime;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕尺寸
     *
     * @return
     */
    private String getScreenSize() {
        // Uses the system resources' display metrics, e.g. 1080 wide and 1920 high give
        // "1080*1920".
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return String.valueOf(width) + "*" + String.valueOf(height);
    }

    // 值为空时从prefs中读取，仍为空则生成新值并保存
    private String getOrPersist(String key, String uid) {

        // Only an empty value is replaced: first by the stored value for key, then by a generated
        // key that is saved with commit. A later run then returns the same generated key.
        if (TextUtils.isEmpty(uid)) {
            uid = prefs.getString(key, null);
            if (TextUtils.isEmpty(uid)) {
                uid = KeyGenerator.generate();
                prefs.edit().putString(key, uid).commit();
            }
        }
        return uid;
    }


    /**
     * Tries wlan0 first, then eth0, and returns the first line of whichever file opens. Returns ""
     * when neither opens, and null when the file is empty.
     */
    private String readMacFromFile() {
        final String DEFAULT_MAC_FILE = "/sys/class/net/eth0/address";
        final String DEFAULT_WIFI_MAC_FILE = "/sys/class/net/wlan0/address";

        FileReader macFile = null;

        try {
            macFile = new FileReader(DEFAULT_WIFI_MAC_FILE);
        } catch (FileNotFoundException fnfe) {

        }

        if (macFile == null) {
            try {
                macFile = new FileReader(DEFAULT_MAC_FILE);
            } catch (FileNotFoundException fnfe) {

            }
        }

        if (macFile == null) {
            return "";
        }

        BufferedReader in = null;
        String ret = "";

        try {
            in = new BufferedReader(macFile, 1024);
            ret = in.readLine();
        } catch (IOException e) {
        } finally {

            // Both readers are closed whether or not the read succeeded; an IOException during the
            // read leaves ret as "".
            try {
                if (macFile != null) {
                    macFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
