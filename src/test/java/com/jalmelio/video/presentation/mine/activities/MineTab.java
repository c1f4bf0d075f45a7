package com.jalmelio.video.presentation.mine.activities;

import android.widget.TextView;

import com.jalmelio.authlib.AppTestState;
import com.jalmelio.video.presentation.home.HomeActivity;

import org.robolectric.Robolectric;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import static org.junit.Assert.assertTrue;

/** The home screen's Mine tab, where a user starts these jobs. */
public final class MineTab {

    /** The home screen on its Mine tab, once the tab is there. */
    public static HomeActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_user).performClick();
        assertTrue(AppTestRunner.await(() -> home.findViewById(R.id.headerLogin) != null));
        return home;
    }

    /** Signed in, the home screen on its Mine tab with the user's items loaded. */
    static HomeActivity open(String username, String password) {
        AppTestState.signIn(username, password);
        HomeActivity home = open();
        assertTrue(AppTestRunner.await(() -> "活动".contentEquals(((TextView) home.findViewById(R.id.makeActivity).findViewById(R.id.itemTitle)).getText())));
        return home;
    }
}
