package com.jalmelio.video.common.activity;

import static com.jalmelio.authlib.AppTestState.signIn;
import static com.jalmelio.video.common.fragment.ChannelFragmentsTest.row;
import static com.jalmelio.video.presentation.home.HomeActivityTest.opened;
import static com.jalmelio.video.presentation.home.HomeActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalmelio.netlib.api.TokenInterceptor;
import com.jalmelio.video.presentation.admin.AdministratorsActivity;
import com.jalmelio.video.presentation.entry.EmptyActivity;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.message.activities.DialogActivity;
import com.jalmelio.video.presentation.message.activities.MessageActivity;
import com.jalmelio.video.presentation.mine.activities.MineHomeActivity;
import com.jalmelio.video.presentation.mine.activities.MineLikeActivity;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;
import com.jalmelio.video.presentation.publish.activities.ContributeActivityTest;
import com.jalmelio.video.presentation.search.activity.TopicDetailActivity;
import com.jalmelio.video.presentation.web.activity.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

@RunWith(AppTestRunner.class)
public class BaseActivityTest {

    /** A link opened from outside (a push message): EmptyActivity hands it to the router and closes. */
    private static Intent route(String link) {
        // The link is set as the intent data, the way a link from outside arrives.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), EmptyActivity.class).setData(Uri.parse(link));
        Activity entry = Robolectric.buildActivity(EmptyActivity.class, in).setup().get();
        // Asserted for every link, known or unknown, since EmptyActivity closes either way.
        assertTrue(entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void eachRouteOpensItsScreenTheWebPageComesFromTheServerAndAnUnknownRouteShowsTheToast() {
        Object[][] routes = {{"play", VideoPlayerActivity.class}, {"user/home", MineHomeActivity.class},
                {"html", H5Activity.class}, {"user/like", MineLikeActivity.class}, {"message", MessageActivity.class},
                {"message/dialog", DialogActivity.class}, {"topic", TopicDetailActivity.class},
                {"admin/home", AdministratorsActivity.class}, {"home", HomeActivity.class}};
        for (Object[] r : routes) {
            // The url parameter is encoded so that its own ? and & stay inside the one parameter;
            // the target must receive it decoded.
            String link = "jalmelio://video/" + r[0] + "?url=" + Uri.encode("https://api.example/user.php?do=X&id=1");
            Intent next = route(link);
            assertEquals(((Class<?>) r[1]).getName(), next.getComponent().getClassName());
            assertEquals("https://api.example/user.php?do=X&id=1", next.getStringExtra("url"));
            // The full original link is passed on as the data string as well.
            assertEquals(link, next.getDataString());
        }
        // the web page route: the page from the stand-in server, closed by the toolbar's back arrow
        String page = "https://videoapp.example/h5/page.php?do=Activity";
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, route("jalmelio://video/html?url=" + Uri.encode(page))).setup().get();
        // The WebView must load the page as rewritten by TokenInterceptor.toServer, not the raw
        // page link.
        assertEquals(TokenInterceptor.toServer(page), shadowOf((WebView) h5.findViewById(R.id.webview)).getLastLoadedUrl());
        Toolbar bar = (Toolbar) h5.findViewById(R.id.toolbar);
        // The back arrow has no id here, so every ImageButton child of the toolbar is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertTrue(h5.isFinishing());

        // play/ with a trailing slash matches no route, so nothing starts and the toast echoes the
        // path.
        assertNull(route("jalmelio://video/play/"));
        assertEquals("play/<- 不认识这个玩意", ShadowToast.getTextOfLatestToast());
        // A link with no path at all gets a different error toast.
        assertNull(route("jalmelio://video"));
        assertEquals("错误的path", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAdminItemListsTheReportedVideosAndItsEmptyListReloadsOnATap() throws Exception {
        // Sign-in as admin happens before home is built, so the user tab can show the admin item.
        signIn("admin", "admin123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(home.findViewById(R.id.home_user));
        View admin = home.findViewById(R.id.admin);
        assertTrue(AppTestRunner.await(admin::isShown));
        tap(admin);
        // The intent that home started, checked by opened against the class and the reported-list
        // request, is used to build the admin screen.
        AdministratorsActivity a = Robolectric.buildActivity(AdministratorsActivity.class,
                opened(home, AdministratorsActivity.class, "/user.php?do=Admin.Reported")).setup().get();
        View load = a.findViewById(R.id.netErrAndLoad);
        TextView message = (TextView) load.findViewById(R.id.textView);
        // The first answer is empty, so the load view shows its end-of-content text instead of a
        // list.
        assertTrue(AppTestRunner.await(() -> message.isShown() && message.getText().toString().endsWith("没有内容啦")));

        // someone reports a video; a tap on the empty list asks again
        ContributeActivityTest.served("https://api.example/user.php?do=Video.Accuse&id=v2");
        // After a video has been reported, a tap on the empty-state view asks the server again.
        tap(load);
        RecyclerView grid = (RecyclerView) a.findViewById(R.id.listContainer);
        // Waits until the list replaces the empty view and holds exactly the one reported video.
        assertTrue(AppTestRunner.await(() -> grid.isShown() && grid.getAdapter().getItemCount() == 1));
        tap(row(grid, 0).findViewById(R.id.mine_video_bg));
        // Tapping the item's image opens the player for the reported video v2.
        opened(a, VideoPlayerActivity.class, "do=Video.Info&id=v2");
    }
}
