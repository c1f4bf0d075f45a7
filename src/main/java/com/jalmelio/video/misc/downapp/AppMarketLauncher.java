/*
 * Decides how an upgrade is installed: through the app's store page in an installed app market, or
 * by downloading the APK directly. launchUpgrade matches the per-market flag string from the
 * update info against installed packages and hands the first match to openMarket. Finding no
 * match, or failing to start the market, ends in a silent DownAppUpdater download with a toast.
 */
package com.jalmelio.video.misc.downapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.misc.downapp.pojo.DownAppPOJO;

import java.util.ArrayList;
import java.util.List;

public class AppMarketLauncher {

    public static void launchUpgrade(Context context, DownAppPOJO pojo) {
        // The order is fixed: index i here pairs with character i of pojo.markets.
        List<String> markets = new ArrayList<>();
        markets.add("com.tencent.android.qqdownloader");
        markets.add("com.baidu.appsearch");
        markets.add("com.wandoujia.phoenix2");
        markets.add("com.android.vending");

        // pojo.markets 的每一位对应上面一个应用市场，"1" 表示可跳转该市场
        String pushMarkets = pojo.markets;
        // Markets are skipped for force2 updates or when the flag string is not exactly four
        // characters. For example, "0101" checks the second and then the fourth entry and opens
        // the first one that is installed.
        if (pushMarkets != null && pushMarkets.length() == markets.size() && !pojo.isForce2()) {
            for (int i = 0; i < markets.size(); i++) {
                if (pushMarkets.substring(i, i + 1).equals("1") && isPackageInstalled(context, markets.get(i))) {
                    openMarket(context, markets.get(i), pojo);
                    return;
                }
            }
        }
        BaseActivity.showToast(context, "下载升级包，请稍后！");
        DownAppUpdater.downloadApk(context, pojo, true);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if (packageName == null || "".equals(packageName)) {
            return installed;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, and that
            // exception is the "not installed" signal. The flag also matches packages that were
            // uninstalled with their data kept.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private static void openMarket(Context context, String marketPageName, DownAppPOJO pojo) {
        if (marketPageName == null || marketPageName.equals("")) {
            BaseActivity.showToast(context, "下载升级包，请稍后！");
            DownAppUpdater.downloadApk(context, pojo, true);
        } else {
            try {
                Intent marketIntent = new Intent("android.intent.action.VIEW");
                marketIntent.setPackage(marketPageName);
                marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                context.startActivity(marketIntent);
            } catch (Exception e) {
                BaseActivity.showToast(context, "下载升级包，请稍后！");
                DownAppUpdater.downloadApk(context, pojo, true);
            }
        }
    }
}
