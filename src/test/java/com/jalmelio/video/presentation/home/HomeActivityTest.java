/*
 * Tests the home screen's bottom bar, its start and new-intent extras, the exit on a second back
 * press and the camera button's sheet. tap, opened and shown are the shared steps. tap clears the
 * app's click throttle, clicks and runs the main looper. opened pops the next started activity and
 * checks its class and url suffix, and shown finds the single visible fragment in the page
 * container. switchesBackToMine runs on a fresh activity and again after a recreate, so the bar is
 * checked with restored fragments too.
 */
package com.jalmelio.video.presentation.home;

import static com.jalmelio.authlib.AppTestState.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupaicustomui.VideoMakingState;
import com.duanqu.qupaicustomui.RecordActivity;
import com.duanqu.qupaicustomui.photolib.VideoPhotoMergeActivity;
import com.duanqu.qupaicustomui.utils.ClickLimitUtils;
import com.jalmelio.authlib.ui.activities.LoginActivity;
import com.jalmelio.video.presentation.home.fragment.HomeChannelFragment;
import com.jalmelio.video.presentation.home.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

@RunWith(AppTestRunner.class)
public class HomeActivityTest {

    /**
     * A tap as a user makes it. The app drops a tap within 500 ms of the last one (ClickLimitUtils),
     * and the test's clock stands still between taps: the last one is forgotten, as a user's pace would.
     */
    public static void tap(View view) {
        // A last click time of -500 lies at least 500 ms before any clock reading, so this click
        // passes the throttle.
        ReflectionHelpers.setStaticField(ClickLimitUtils.class, "lastClickTime", -500L);
        // Fails early if the view is hidden, since a user could not tap it.
        assertTrue(view.isShown());
        view.performClick();
        // Idles the main looper so work posted by the click, such as fragment transactions, has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity opened last, with the end of its "url" extra. */
    public static Intent opened(Activity a, Class<?> screen, String url) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The url extra is the assertion's message, so a mismatch shows the full value.
        if (url != null) assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith(url));
        return next;
    }

    /** The mine fragment is shown; the bar switches to home and back to that same fragment. */
    private static void switchesBackToMine(HomeActivity a) {
        Fragment mine = shown(a);
        assertTrue(mine instanceof MineFragment);
        tap(a.findViewById(R.id.home_home));
        assertTrue(shown(a) instanceof HomeChannelFragment);
        tap(a.findViewById(R.id.home_user));
        // The same instance comes back, so switching tabs reuses the fragment instead of making a
        // new one.
        assertEquals(mine, shown(a));
    }

    private static Fragment shown(HomeActivity a) {
        Fragment found = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.home_page && f.isVisible()) {
                // Two visible fragments in the page container at once fail the test.
                assertNull(found);
                found = f;
            }
        }
        return found;
    }

    private static boolean back(HomeActivity a) {
        // Sends back straight to onKeyDown; the first press only shows a toast, the second
        // finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return a.isFinishing();
    }

    @Test
    public void theBarSwitchesHomeAndMineTheExtrasApplyAndBackTwiceExits() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("openType", "OpenMenu");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, open).setup();
        HomeActivity a = c.get();
        opened(a, LoginActivity.class, null); // the camera sheet asks for sign-in first
        assertTrue(shown(a) instanceof HomeChannelFragment);
        tap(a.findViewById(R.id.home_user));
        switchesBackToMine(a);

        // start_home 10001 brings back the home fragment on its first channel page and shows the
        // refresh toast.
        c.newIntent(new Intent().putExtra("start_home", 10001));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof HomeChannelFragment);
        assertEquals(0, ((ViewPager) a.findViewById(R.id.home_viewpager)).getCurrentItem());
        assertEquals("刷新查看我的视频(/ω＼)", ShadowToast.getTextOfLatestToast());

        assertFalse(back(a));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(back(a));
    }

    /** The item of that title on the camera button's sheet. */
    private static View item(HomeActivity a, String title) {
        tap(a.findViewById(R.id.home_camera));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet's first content child holds one row per action, and each row is matched by the
        // text of its title view.
        ViewGroup rows = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.actionTitle);
            if (t != null && title.equals(t.getText().toString())) return rows.getChildAt(i);
        }
        // A missing title fails the test.
        throw new AssertionError("no item " + title);
    }

    @Test
    public void signedInTheCameraSheetRecordsImportsAndMakesAPictureMovie() {
        signIn("demo_user", "YOUR_PASSWORD");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tips view shows until a video action is taken, as the Import step below hides it.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tips).getVisibility());

        tap(item(a, "导入视频"));
        // Import passes type 1 to VideoPhotoMergeActivity; the picture movie below passes 0.
        assertEquals(1, opened(a, VideoPhotoMergeActivity.class, null).getIntExtra("type", -1));
        assertEquals("Import", VideoMakingState.operationVideo);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_tips).getVisibility());
        tap(item(a, "制作图片电影"));
        assertEquals(0, opened(a, VideoPhotoMergeActivity.class, null).getIntExtra("type", -1));

        // recording asks for the camera and the microphone first, then opens the recorder
        tap(item(a, "拍摄视频"));
        // The first start is the system permission request, and nothing else has started yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // Answers the request by hand through the fragment the permission helper adds under that
        // tag, with request code 123 and both permissions granted.
        a.getFragmentManager().findFragmentByTag("com.duanqu.qupai.permission.EasyPermissions")
                .onRequestPermissionsResult(123, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        opened(a, RecordActivity.class, null);
        assertEquals("Record", VideoMakingState.operationVideo);
    }

    @Test
    public void afterARecreateTheBarSwitchesTheFragmentsBroughtBack() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        tap(c.get().findViewById(R.id.home_user));
        // recreate destroys and rebuilds the activity from its saved state, so Mine is shown again
        // by a restored fragment.
        HomeActivity a = c.recreate().get();
        switchesBackToMine(a);
    }
}
