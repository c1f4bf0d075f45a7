/*
 * Tests the search screen and provides helpers that other tests use to open it, find each tab's
 * result list and tap a row. Tab 0 holds topic results and tab 1 holds user results. A search runs
 * on the current tab only and leaves the other tab's list as it was. Typing goes through a touch
 * on the box first, which shows the history, so the helper mimics that before setting text. The
 * tests cover searching and opening rows, the error state when the server is unreachable, and a
 * history that stores each keyword once.
 */
package com.jalmelio.video.presentation.search.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.mine.activities.MineHomeActivity;
import com.jalmelio.video.presentation.search.fragment.TopicSearchFragment;
import com.jalmelio.video.presentation.search.pojo.SearchDetailPOJO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import static aimoxiu.theme.zg.AppTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    /** The search screen with the default lists of both tabs loaded. */
    public static SearchActivity open(Intent intent) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Both lists must have rows before returning. Before the fragments attach, list gives
        // null, and names treats that as an empty list.
        assertTrue(await(() -> names(list(activity, 0)).size() > 0 && names(list(activity, 1)).size() > 0));
        return activity;
    }

    public static SearchActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
    }

    /** The result list of tab 0 (topics) or 1 (users). */
    public static ListView list(SearchActivity activity, int tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The tab is told by fragment type: a TopicSearchFragment is tab 0 and any other
            // fragment with a view is tab 1. Fragments without a view are skipped, and null is
            // returned if none match.
            if (f.getView() != null && (f instanceof TopicSearchFragment) == (tab == 0)) return (ListView) f.getView().findViewById(R.id.listview);
        }
        return null;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // The loop stops at once for a null list, giving an empty name list instead of failing.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) names.add(((SearchDetailPOJO) list.getAdapter().getItem(i)).name);
        return names;
    }

    /** Taps the row showing this name; gives what the router started. */
    public static Intent tapRow(SearchActivity activity, int tab, String name) {
        ListView list = list(activity, tab);
        // Builds the row's view from the adapter and clicks it, so the row does not need to be
        // laid out on screen.
        list.getAdapter().getView(names(list).indexOf(name), null, list).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A touch on the box (which shows the history and takes the focus), then the keyword typed. */
    static EditText type(SearchActivity activity, String keyword) {
        EditText box = (EditText) activity.findViewById(R.id.edtKeyword);
        // Event times of 0 and 10 with the same point make the down and up pair a short tap.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(activity).setCurrentFocus(box); // what the window reports under Robolectric
        box.setText(keyword);
        return box;
    }

    static void awaitNames(SearchActivity activity, int tab, String... names) {
        // Waits until the tab's names equal the given ones, in the same order.
        assertTrue(await(() -> names(list(activity, tab)).equals(Arrays.asList(names))));
    }

    @Test
    public void searchesTheCurrentTabAndOpensRows() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.search).performClick();
        // Search is opened from the home screen's button, using the intent that button started.
        SearchActivity activity = open(shadowOf(home).getNextStartedActivity());
        awaitNames(activity, 0, "萌宠日常", "城市夜景", "美食", "滑板");
        // The users tab's default list has nine rows, and a topic search leaves it unchanged.
        assertEquals(9, names(list(activity, 1)).size());

        // Pressing Enter in the box submits the search just as the search button does.
        type(activity, "夜").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitNames(activity, 0, "城市夜景");
        assertEquals(9, names(list(activity, 1)).size());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        type(activity, "莉");
        activity.findViewById(R.id.tvSearch).performClick();
        awaitNames(activity, 1, "莉莉");
        // Searching on tab 1 leaves tab 0's earlier result untouched.
        awaitNames(activity, 0, "城市夜景");

        type(activity, "");
        activity.findViewById(R.id.tvSearch).performClick();
        // An empty keyword only shows a toast, and the user results stay as they were.
        assertEquals("关键词不能为空哦", ShadowToast.getTextOfLatestToast());
        awaitNames(activity, 1, "莉莉");

        Intent user = tapRow(activity, 1, "莉莉");
        assertEquals(MineHomeActivity.class.getName(), user.getComponent().getClassName());
        assertTrue(user.getStringExtra("url").endsWith("/user.php?do=home&id=1002"));
        Intent topic = tapRow(activity, 0, "城市夜景");
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertTrue(topic.getStringExtra("url").endsWith("do=Topic.Detail&id=t2"));
    }

    /** Runs with the app's server out of reach, as when the network fails. */
    @Test
    public void aFailedUserSearchShowsItsError() {
        SearchActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView users = list(activity, 1);
        // The error view sits in the list's parent layout, so it is looked up from there.
        View state = ((View) users.getParent()).findViewById(R.id.netErrAndLoad);
        AppTestRunner.unreachable(() -> {
            type(activity, "莉");
            activity.findViewById(R.id.tvSearch).performClick();
            assertTrue(await(() -> state.getVisibility() == View.VISIBLE));
        });
        // While the error is shown, the result list itself is hidden.
        assertEquals(View.GONE, users.getVisibility());
    }

    @Test
    public void historyIsSavedOnceAndSearchesAgain() {
        SearchActivity activity = open();
        ListView history = (ListView) activity.findViewById(R.id.searchHistory);
        View pager = activity.findViewById(R.id.viewpager);
        // 美食 is searched twice, yet history keeps it once and at its first place, behind the later
        // 滑板.
        for (String keyword : new String[]{"美食", "滑板", "美食"}) {
            type(activity, keyword);
            activity.findViewById(R.id.tvSearch).performClick();
            awaitNames(activity, 0, keyword);
        }

        // Touching the box with an empty keyword shows the history in place of the pager.
        EditText box = type(activity, "");
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("滑板", history.getAdapter().getItem(0));
        assertEquals("美食", history.getAdapter().getItem(1));
        // Tapping a history row fills the box with it, hides the history and runs that search.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        assertEquals("滑板", box.getText().toString());
        assertEquals(View.GONE, history.getVisibility());
        awaitNames(activity, 0, "滑板");

        // back from the history returns to the results, and back again leaves
        type(activity, "");
        // The first back only closes the history; the second one finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, history.getVisibility());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
