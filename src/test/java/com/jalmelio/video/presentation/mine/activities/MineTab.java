package com.jalmelio.video.presentation.mine.activities;

import android.widget.TextView;

import com.duanqu.qupaicustomui.utils.ClickLimitUtils;
import com.jalmelio.authlib.AppTestState;
import com.jalmelio.video.presentation.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import static org.junit.Assert.assertTrue;

/** Signing in, and the home screen's Mine tab where a user starts these jobs. */
final class MineTab {

    /** Signs in through the app's own AuthService with an account seeded in stubs/server/data.json. */
    static void signIn(String username, String password) {
        AppTestState.fresh();
        AppTestState.signIn(username, password);
    }

    /**
     * Leaves no sign-in and no last tap: the store and the tab's guard against a tap within 500 ms
     * of the last one keep them in static fields, over a clock that starts again with each test.
     */
    static void leave() {
        AppTestState.release();
        ReflectionHelpers.setStaticField(ClickLimitUtils.class, "lastClickTime", -500L);
    }

    /** Signed in, the home screen on its Mine tab with the user's items loaded. */
    static HomeActivity open(String username, String password) {
        signIn(username, password);
        ReflectionHelpers.setStaticField(ClickLimitUtils.class, "lastClickTime", -500L);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_user).performClick();
        assertTrue(AppTestRunner.await(() -> home.findViewById(R.id.makeActivity) != null
                && "活动".contentEquals(((TextView) home.findViewById(R.id.makeActivity).findViewById(R.id.itemTitle)).getText())));
        return home;
    }
}
