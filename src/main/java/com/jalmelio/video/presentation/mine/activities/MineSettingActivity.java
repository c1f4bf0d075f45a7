/*
 * Runs the settings screen: it shows the app's version name and the size of Fresco's main disk
 * cache, and handles taps on three rows. Logout signs the user out, flushes EventTracker and
 * closes the screen, and the version row starts an update check. The cache row opens a
 * ConfirmDialog whose confirm callback clears Fresco's caches and reads the size again two seconds
 * later.
 */
package com.jalmelio.video.presentation.mine.activities;

import aimoxiu.theme.zg.R;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.video.analytics.EventTracker;
import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.common.dialog.ConfirmDialog;
import com.jalmelio.video.common.dialog.DialogContent;
import com.jalmelio.video.common.view.appbar.CompatToolbar;
import com.jalmelio.video.misc.downapp.manager.DownAppManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 设置页
 */
public class MineSettingActivity extends BaseActivity implements View.OnClickListener, ConfirmDialog.ConfirmDialogListener {

    private View checkVersionView;
    private TextView checkVersionTextView;
    private View cleanCacheView;
    private TextView cacheSizeView;
    private View logoutView;

    private CompatToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tm_mine_activity_setting);
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity, compared against the fields set in initViews. Logout
        // finishes the activity only after signing out and flushing tracked events.
        if (v == logoutView) {
            AuthHelper.logout(this);
            EventTracker.flush();
            finish();
        } else if (v == checkVersionView) {
            DownAppManager.startUpdateCheck(this);
        } else if (v == cleanCacheView) {
            // Clearing the cache needs confirmation first. This activity is the dialog listener,
            // so the user's choice comes back through onConfirm or onCancel.
            DialogContent content = new DialogContent();
            content.cancelText = "取消";
            content.confirmText = "确定";
            content.headerText = "您确认要清空缓存么？";

            new ConfirmDialog(this, content, this).show();
        }
    }

    private void initViews() {
        toolbar = (CompatToolbar) findViewById(R.id.toolbar);

        cleanCacheView = findViewById(R.id.cleanCash);
        cacheSizeView = (TextView) findViewById(R.id.cleanCashTextView);
        checkVersionView = findViewById(R.id.checkVersion);
        checkVersionTextView = (TextView) findViewById(R.id.checkVersionTextView);
        logoutView = findViewById(R.id.mineLogout);

        checkVersionTextView.setText(getVersionName());

        updateCacheSize();

        logoutView.setOnClickListener(this);
        cleanCacheView.setOnClickListener(this);
        checkVersionView.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads versionName for this app's own package, and returns an empty string if the package
     * lookup fails.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        String versionName = "";
        try {
            versionName = packageManager.getPackageInfo(
                    getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Both divisions run on longs and truncate before Math.round, so results are whole units shown
     * with one decimal place. For 1,572,864 bytes, sizeKb is 1536 and sizeMb is 1, which shows
     * 1.0MB. For 1,048,575 bytes, sizeKb is 1023 and sizeMb is 0, which shows 1023.0KB. For 1,000
     * bytes, sizeKb is 0 and the text is 1000B.
     */
    private void updateCacheSize() {
        long cacheSize = Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        if (cacheSize <= 0) {
            cacheSizeView.setText("0.00B");
        } else {
            float sizeKb = roundToTwoDecimals(Math.round((cacheSize / 1024)));
            float sizeMb = roundToTwoDecimals(Math.round(((cacheSize / 1024) / 1024)));
            if (sizeKb < 1) {
                cacheSizeView.setText(Long.toString(cacheSize) + "B");
            } else if (sizeKb >= 1 && sizeMb < 1) {
                cacheSizeView.setText(Float.toString(sizeKb) + "KB");
            } else if (sizeMb >= 1) {
                cacheSizeView.setText(Float.toString(sizeMb) + "MB");
            }
        }
    }

    /**
     * The format uses US symbols so the decimal separator is a dot, which Float.parseFloat
     * requires. Under a locale with a comma separator, parsing would otherwise throw.
     */
    private float roundToTwoDecimals(float d) {
        return (Float.parseFloat(new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(d)));
    }

    /**
     * The Handler is created on the thread running this callback, so the delayed size refresh runs
     * on that same thread. The dialog is dismissed right away without waiting for the refresh.
     */
    @Override
    public void onConfirm(ConfirmDialog dialog) {
        //清空缓存，
        Fresco.getImagePipeline().clearCaches();
        // 延迟2秒刷新缓存大小
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                updateCacheSize();
            }

        }, 2000);

        //点击确定后的事件
        dialog.dismiss();
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        dialog.dismiss();
    }
}
