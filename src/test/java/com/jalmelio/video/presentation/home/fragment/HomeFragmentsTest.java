/*
 * Checks the channel tabs signed out and signed in, the web channel page, tab taps, the kept pager
 * position and the Mine tab's items, using HomeActivityTest's tap and opened. titles reads each
 * tab's custom TextView, and tab returns the tab's clickable parent view. Signing in or out
 * changes the tab list, so the tests rebuild the activity after each change before comparing
 * titles and the current item. The last test counts MxAuthStateReceiver registrations to check
 * that the Mine fragment registers once across a detach and attach.
 */
package com.jalmelio.video.presentation.home.fragment;

import static com.jalmelio.authlib.AppTestState.signIn;
import static com.jalmelio.video.presentation.home.HomeActivityTest.opened;
import static com.jalmelio.video.presentation.home.HomeActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.srv.MxAuthStateReceiver;
import com.jalmelio.authlib.ui.activities.LoginActivity;
import com.jalmelio.video.common.adapter.TabPagerAdapter;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.message.activities.MessageActivity;
import com.jalmelio.video.presentation.mine.activities.MineHomeActivity;
import com.jalmelio.video.presentation.mine.activities.MineLikeActivity;
import com.jalmelio.video.presentation.mine.activities.MineSettingActivity;
import com.jalmelio.video.presentation.publish.activities.ContributeActivityTest;
import com.jalmelio.video.presentation.search.activity.SearchActivity;
import com.jalmelio.video.presentation.web.activity.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

/** The home screen's two fragments: the channel tabs (with the web channel) and the Mine tab. */
@RunWith(AppTestRunner.class)
public class HomeFragmentsTest {

    private static List<String> titles(HomeActivity a) {
        TabLayout tabs = (TabLayout) a.findViewById(R.id.home_tabs);
        List<String> r = new ArrayList<>();
        // Each tab's custom view is a TextView holding the channel title.
        for (int i = 0; i < tabs.getTabCount(); i++) r.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        return r;
    }

    private static View tab(HomeActivity a, int i) {
        // The parent of the custom view is the tab's own view, which takes the click.
        return (View) ((TabLayout) a.findViewById(R.id.home_tabs)).getTabAt(i).getCustomView().getParent();
    }

    @Test
    public void onePagePerChannelTheCurrentTabRefreshesSignedInOnlyChannelsAndTheLastPageKept() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity a = c.get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.home_viewpager);
        // Signed out there are four channels, and the pager starts on the second, index 1.
        assertEquals(Arrays.asList("热门", "推荐", "同城", "兴趣站"), titles(a));
        assertEquals(1, pager.getCurrentItem());
        TabPagerAdapter pages = (TabPagerAdapter) pager.getAdapter();
        // the web channel: the page from the stand-in server, shown once its title arrives
        View web = pages.getOrCreateFragment(3).getView();
        WebView page = (WebView) web.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page loads from the server named by the example.server system property.
        assertEquals(System.getProperty("example.server") + "/h5/page.php?do=Topics", url);
        // Fetches the served page and checks that it carries the channel's title.
        assertTrue(new String(ContributeActivityTest.served(url), "UTF-8").contains("<title>兴趣站</title>"));
        // Feeding the title to the chrome client by hand is what hides the error and loading view.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "兴趣站");
        assertEquals(View.GONE, web.findViewById(R.id.netErrAndLoad).getVisibility());
        assertTrue(page.isShown());

        // the current tab tapped again: its feed loads again; another tab only switches
        View feed = pages.getOrCreateFragment(1).getView();
        TextView status = (TextView) feed.findViewById(R.id.statusText);
        // Waits until the feed at index 1 has at least one item, so its reload can be seen.
        assertTrue(AppTestRunner.await(() -> ((RecyclerView) feed.findViewById(R.id.listContainer)).getAdapter().getItemCount() > 0));
        // Tapping the tab that is already current reloads its feed, which ends on the found status
        // text.
        tap(tab(a, 1));
        assertTrue(AppTestRunner.await(() -> "找到了（｡ò ∀ ó｡）".equals(status.getText().toString())));
        tap(tab(a, 2));
        assertEquals(2, pager.getCurrentItem());
        tap(a.findViewById(R.id.search));
        opened(a, SearchActivity.class, null);
        c.pause().stop().destroy();

        signIn("demo_user", "YOUR_PASSWORD");
        c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Signed in, a fifth channel appears at index 2, and the pager reopens at 2, the item it
        // was on before.
        assertEquals(Arrays.asList("热门", "推荐", "关注", "同城", "兴趣站"), titles(c.get()));
        assertEquals(2, ((ViewPager) c.get().findViewById(R.id.home_viewpager)).getCurrentItem());
        ((ViewPager) c.get().findViewById(R.id.home_viewpager)).setCurrentItem(4);
        c.pause().stop().destroy();
        AuthHelper.logout(a);
        // The logout takes effect asynchronously, so the test waits until isLogin turns false.
        assertTrue(AppTestRunner.await(() -> !AuthHelper.isLogin(a)));
        // the kept page 4 is past the last one signed out: the last page opens
        HomeActivity last = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Worked out: the kept index 4 becomes 3, the last of the four signed-out pages.
        assertEquals(3, ((ViewPager) last.findViewById(R.id.home_viewpager)).getCurrentItem());
    }

    @Test
    public void mineItemsOpenTheirTargetsSignInFirstWhereAskedAndSigningInReloadsTheTab() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(a.findViewById(R.id.home_user));
        // The Mine content comes in later, so the test waits for an item to be visible.
        assertTrue(AppTestRunner.await(() -> a.findViewById(R.id.makeActivity).isShown()));
        // The admin item stays hidden while signed out.
        assertEquals(View.GONE, a.findViewById(R.id.admin).getVisibility());
        // Each of these asks for sign-in, so signed out each one opens LoginActivity.
        for (int item : new int[]{R.id.mineMessage, R.id.mineLike, R.id.feedBack, R.id.headerLogin}) {
            tap(a.findViewById(item));
            opened(a, LoginActivity.class, null);
        }
        tap(a.findViewById(R.id.makeActivity));
        // The activity item opens H5Activity even when signed out.
        opened(a, H5Activity.class, "/h5/page.php?do=Activity");
        tap(a.findViewById(R.id.commonSetting));
        opened(a, MineSettingActivity.class, null);

        signIn("demo_user", "YOUR_PASSWORD");
        TextView name = (TextView) a.findViewById(R.id.headerUsername);
        // Signing in reaches the open Mine tab, which reloads and shows the user's name.
        assertTrue(AppTestRunner.await(() -> name.isShown() && "演示用户".equals(name.getText().toString())));
        assertTrue(AppTestRunner.await(() -> a.findViewById(R.id.headerUserSex).isShown())); // from the new do=Mine
        // Each row lists an item, the screen it opens and the end of that screen's url.
        Object[][] targets = {{R.id.mineMessage, MessageActivity.class, "/user.php?do=Message.List"},
                {R.id.mineLike, MineLikeActivity.class, "/user.php?do=Like.List&uid=1001"},
                {R.id.feedBack, H5Activity.class, "/h5/page.php?do=Feedback"},
                {R.id.headerView, MineHomeActivity.class, "/user.php?do=home&id=1001"}};
        for (Object[] t : targets) {
            tap(a.findViewById((Integer) t[0]));
            opened(a, (Class<?>) t[1], (String) t[2]);
        }
    }

    private static int authListeners() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof MxAuthStateReceiver) n++;
        }
        return n;
    }

    @Test
    public void theMineTabListensOnceAsItsViewIsMadeAgain() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        int before = authListeners();
        tap(a.findViewById(R.id.home_user));
        // Opening Mine registers one auth receiver.
        assertEquals(before + 1, authListeners());
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment mine = null;
        for (Fragment f : fm.getFragments()) if (f instanceof MineFragment) mine = f;
        fm.beginTransaction().detach(mine).commitNow(); // its view goes, as a pager's page away
        fm.beginTransaction().attach(mine).commitNow();
        // The count is still one above the start after the view is made again, so the receiver is
        // not registered twice.
        assertEquals(before + 1, authListeners());
    }
}
