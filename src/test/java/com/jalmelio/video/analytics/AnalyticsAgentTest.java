/*
 * Follows one user path from the home screen through a QQ login and back to settings and logout.
 * It then checks the analytics calls that were logged under the MobclickAgent tag. received()
 * turns those log lines into a list of messages. The expected calls are matched as an ordered
 * subsequence: other calls may come in between, but each expected call must come after the
 * previous match.
 */
package com.jalmelio.video.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.ui.activities.LoginActivity;
import com.jalmelio.authlib.ui.activities.LoginActivityTest;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.mine.activities.MineSettingActivity;
import com.tencent.tauth.ConsentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

@RunWith(AppTestRunner.class)
public class AnalyticsAgentTest {

    /** What the Umeng stand-in received, in order (it writes each call to its log). */
    private static List<String> received() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) calls.add(item.msg);
        return calls;
    }

    @Test
    public void thePagesAndEventsOfTheScreensAUserGoesThroughReachTheStandIn() {
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        // Opening the user tab shows the login header asynchronously, hence the await before
        // clicking it.
        home.findViewById(R.id.home_user).performClick();
        assertTrue(AppTestRunner.await(() -> home.findViewById(R.id.headerLogin) != null));
        home.findViewById(R.id.headerLogin).performClick();
        // Home is paused while the login screen is in front, which is where its page end and pause
        // calls come from.
        homeScreen.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.qqBtn).performClick();
        // The QQ consent for request code 11101 is answered with success, which lets the login
        // complete.
        LoginActivityTest.consent(login, ConsentActivity.class, 11101, true);
        assertTrue(AppTestRunner.await(login::isFinishing));
        // The signed-in user's id is read so that the expected qq event can carry it as its label.
        int user = AuthHelper.getUserAuthInfo(login).getUser().id;
        // Resuming home after the login is what logs the second page start of /home/.
        homeScreen.resume();
        assertTrue(AppTestRunner.await(() -> home.findViewById(R.id.commonSetting).isShown()));
        home.findViewById(R.id.commonSetting).performClick();
        MineSettingActivity setting = Robolectric.buildActivity(MineSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.mineLogout).performClick();

        List<String> got = received();
        int from = 0;
        for (String call : new String[]{"start channel=jalmelio", "page start /home/", "resume HomeActivity", "page start /home/feed/",
                "event px_user user=0", "page start /home/mine/", "page end /home/", "pause HomeActivity", "page start /auth/login",
                "resume LoginActivity", "event qq label=" + user + " user=0", "page start /home/", "resume MineSettingActivity",
                "flush channel=jalmelio"}) {
            // The search only covers the part after the previous match. For example, if page start
            // /home/ sits at index 2, the next call is looked for from index 3 on.
            int i = got.subList(from, got.size()).indexOf(call);
            // The failure message lists every call matched so far.
            assertTrue(call + " after " + got.subList(0, from), i >= 0);
            // i is relative to from, so from moves to the absolute index just past the match.
            from += i + 1;
        }
    }
}
