/*
 * Base activity that routes app URIs to screens, gates actions on network state and reports page
 * start and end to analytics. openUri strips the leading slash from a URI's path and starts the
 * matching activity. It passes the URI as data and its url query parameter as an extra; an unknown
 * route shows a toast. A bundle stored by navigateWithBundle is added only to the play route's
 * intent and is dropped after any URI with a usable path. Views can reach this navigator from a
 * wrapped context through findRouter.
 */
package com.jalmelio.video.common.activity;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jalmelio.netlib.util.NetworkUtils;
import com.jalmelio.video.analytics.AnalyticsAgent;
import com.jalmelio.video.common.contract.TargetNavigator;
import com.jalmelio.video.common.contract.pojo.TargetAblePOJO;
import com.jalmelio.video.log.DisplayUtils;
import com.jalmelio.video.presentation.admin.AdministratorsActivity;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.message.activities.DialogActivity;
import com.jalmelio.video.presentation.message.activities.MessageActivity;
import com.jalmelio.video.presentation.mine.activities.MineHomeActivity;
import com.jalmelio.video.presentation.mine.activities.MineLikeActivity;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;
import com.jalmelio.video.presentation.search.activity.TopicDetailActivity;
import com.jalmelio.video.presentation.web.activity.H5Activity;
import com.poxiao.video.finish.view.SwipeBackActivity;

import java.util.Map;

public class BaseActivity extends SwipeBackActivity implements TargetNavigator {

    protected String pageName;
    /**
     * Passed unchanged to analytics at page start and end, so it must be set before onResume to
     * appear in the start event.
     */
    protected Map<String, String> pageParams;
    Bundle savedArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The swipe-back edge spans 80% of the screen width, e.g. 864 px on a 1080 px screen, so a
        // back swipe can start almost anywhere across the page.
        setSwipeEdgeSize((int) ((DisplayUtils.getScreenWidth(this)) * 0.8f));
    }

    /**
     * 提示
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageParams(Map<String, String> pageParams) {
        this.pageParams = pageParams;
    }

    /**
     * Walks ContextWrapper base contexts until one implements TargetNavigator, so a view built
     * with a wrapped context still reaches its activity; returns null when the chain ends without
     * one.
     */
    public static TargetNavigator findRouter(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof TargetNavigator) {
            return (TargetNavigator) context;
        }

        if (context instanceof ContextWrapper) {
            return findRouter(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    @Override
    public void navigateToTarget(TargetAblePOJO targetAblePOJO) {
        // A target with no URI goes to onUnsupportedTarget, whose body is empty, so such targets
        // are ignored without feedback.
        Uri targetUri = targetAblePOJO.getUri();
        if (targetUri != null) {
            openUri(targetUri);
        } else {
            onUnsupportedTarget(targetAblePOJO);
        }
    }

    @Override
    public void navigateWithBundle(Bundle bundle) {
        // Held until the next openUri with a usable path; only the play route copies it into its
        // intent.
        savedArgs = bundle;
    }

    @Override
    public void openUri(String uri) {
        openUri(Uri.parse(uri));
    }

    public void openUri(Uri uri) {
        if (uri != null) {
            String path = uri.getPath();
            // An empty path leaves nothing to route on, so a toast is shown, no screen starts and
            // savedArgs is kept.
            if (path == null || path.length() < 1) {
                showMessage("错误的path");
                return;
            }
            // E.g. a path of /user/home gives the route user/home, which must match exactly below;
            // a trailing slash or an extra segment falls through to the unknown case.
            String route = path.substring(1);//去除'/'
            if ("play".equals(route)) {
                Intent intent = new Intent(this, VideoPlayerActivity.class);
                intent.putExtra("url", uri.getQueryParameter("url"));
                intent.setData(uri);
                intent = attachArgs(intent);
                // Only from MineHomeActivity is the player started for a result, with request code
                // 30001, so the result comes back to that activity's onActivityResult.
                if(this instanceof MineHomeActivity){
                    startActivityForResult(intent,30001);
                }else{
                    startActivity(intent);
                }
                // The slide-in animation applies to the play route only.
                overridePendingTransition(R.anim.self_in_left, 0);
            } else if ("user/home".equals(route)) {
                Intent intent = new Intent(this, MineHomeActivity.class);
                intent.putExtra("url", uri.getQueryParameter("url"));
                intent.setData(uri);
                startActivity(intent);
            } else if ("html".equals(route)) {
                Intent intent = new Intent(this, H5Activity.class);
                intent.putExtra("url", uri.getQueryParameter("url"));
                intent.setData(uri);
                startActivity(intent);
            } else if ("user/like".equals(route)) {
                Intent intent = new Intent(this, MineLikeActivity.class);
                intent.putExtra("url", uri.getQueryParameter("url"));
                intent.setData(uri);
                startActivity(intent);
            } else if ("message".equals(route)) {
                Intent intent = new Intent(this, MessageActivity.class);
                intent.putExtra("url", uri.getQueryParameter("url"));
                intent.setData(uri);
                startActivity(intent);
            } else if ("message/dialog".equals(route)) {
                Intent intent = new Intent(this, DialogActivity.class);
                intent.putExtra("url", uri.getQueryParameter("url"));
                intent.setData(uri);
                startActivity(intent);
            } else if ("topic".equals(route)) {
                Intent intent = new Intent(this, TopicDetailActivity.class);
                intent.putExtra("url", uri.getQueryParameter("url"));
                intent.setData(uri);
                startActivity(intent);
            } else if ("admin/home".equals(route)) {
                Intent intent = new Intent(this, AdministratorsActivity.class);
                intent.putExtra("url", uri.getQueryParameter("url"));
                intent.setData(uri);
                startActivity(intent);
            } else if ("home".equals(route)) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("url", uri.getQueryParameter("url"));
                intent.setData(uri);
                startActivity(intent);
            } else {
                showMessage(route + "<- 不认识这个玩意");
            }
            // Runs after every route, including the unknown one, so stored args are used by at
            // most one navigation.
            savedArgs = null;
        }
    }

    private Intent attachArgs(Intent intent) {
        if (intent != null && savedArgs != null) {
            intent.putExtras(savedArgs);
        }
        return intent;
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void runIfAllowed(Runnable runnable, int actionFlag) {
        // The action runs synchronously on the calling thread; flag bits other than 1 are not
        // checked.
        boolean shouldPostRunnable = true;
        // flag 1: the action needs the network
        if (hasFlag(actionFlag, 1)) {
            if (!NetworkUtils.isConnected(this)) {
                shouldPostRunnable = false;
                showMessage("连不上网络哦，请检查网络设置");
            }
        }

        if (shouldPostRunnable) {
            runnable.run();
        }
    }

    private void onUnsupportedTarget(TargetAblePOJO targetAblePOJO) {
    }

    /**
     * True only when every bit of flagNum is set in target, e.g. target 3 with flagNum 1 gives 3 &
     * 1 = 1, so true; target 2 gives 0, so false.
     */
    public boolean hasFlag(int target, int flagNum) {
        return (target & flagNum) == flagNum;
    }

    /**
     * Static, so one click on any screen can make a click on another screen within the window
     * count as a double click.
     */
    private static long lastClickTime;

    /**
     * Within 500 ms of the last accepted call this returns true without moving the reference time.
     * E.g. accepted at 1000: a call at 1300 returns true, and a call at 1600 returns false and
     * becomes the new reference. A zero or negative gap, such as a clock moved backwards, counts
     * as a fresh click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && time - lastClickTime < 500) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    @Override
    public void onResume() {
        // Page events need a name set before resume; a null or empty name still gets the
        // session-level onResume call.
        if (!TextUtils.isEmpty(pageName)) {
            AnalyticsAgent.onPageStart(pageName, pageParams);
        }
        AnalyticsAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (!TextUtils.isEmpty(pageName)) {
            AnalyticsAgent.onPageEnd(pageName, pageParams);
        }
        AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and every key, back included, is reported as not handled by
        // returning false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return false;
    }
}
