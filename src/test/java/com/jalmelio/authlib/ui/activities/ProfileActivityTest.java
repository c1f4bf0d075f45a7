/*
 * Robolectric tests walk the profile screen and its editor screen through clicks, dialogs and
 * activity results. They check what each row shows, what the locally stored signed-in user holds,
 * and what AuthService's profile returns from the server. Each test signs in through AppTestState
 * before opening anything. The static helpers open a profile and wait for it to load, run an
 * action and wait for a given toast, read the server profile, start an editor from a row, and hand
 * an editor's result back. For an editor, editor() must come before returnTo(): returnTo waits for
 * that editor to finish and then replays its result into the profile.
 */
package com.jalmelio.authlib.ui.activities;

import static com.jalmelio.authlib.AppTestState.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalmelio.authlib.AppTestState;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.entity.UserProfile;
import com.jalmelio.authlib.srv.AuthService;
import com.jalmelio.video.presentation.mine.activities.MineHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

@RunWith(AppTestRunner.class)
public class ProfileActivityTest {

    /**
     * Builds and sets up the activity from the given intent. It returns only after mainView is
     * shown, which is a sign that the profile has loaded, not merely that the activity exists.
     */
    static ProfileActivity openProfile(Intent intent) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertTrue(AppTestRunner.await(() -> profile.findViewById(R.id.mainView).isShown()));
        return profile;
    }

    static ProfileActivity openProfile() {
        return openProfile(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
    }

    /**
     * Recorded toasts are cleared first, so a toast left over from an earlier step cannot satisfy
     * the wait. The result is whatever AppTestRunner.await reports for a toast with exactly this
     * text.
     */
    static boolean toasts(String text, Runnable action) {
        ShadowToast.reset();
        action.run();
        return AppTestRunner.await(() -> ShadowToast.showedToast(text));
    }

    /**
     * getProfile delivers its value asynchronously. A one-element array carries the value out of
     * the lambda, because a captured local must be effectively final. The method returns null if
     * the await gives up before a profile arrives.
     */
    static UserProfile serverProfile() {
        final UserProfile[] got = new UserProfile[1];
        AuthService.getInstance(RuntimeEnvironment.getApplication()).getProfile().subscribe(p -> got[0] = p);
        AppTestRunner.await(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void theProfileOpensFromOnesOwnPageAndShowsIt() {
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        // The home page is opened through its url extra, and the id in that query is the signed-in
        // user's own.
        MineHomeActivity home = Robolectric.buildActivity(MineHomeActivity.class,
                new Intent().putExtra("url", "https://api.example/user.php?do=home&id=1001")).setup().get();
        // The test waits for the header nickname so that the avatar click happens on a loaded
        // page.
        assertTrue(AppTestRunner.await(() -> "演示用户".equals(text(home, R.id.mineHomeHeaderNickname))));
        home.findViewById(R.id.mineHomeHeaderAvatar).performClick();
        // The avatar click starts the profile, and the intent that started it is taken from the
        // home activity's shadow.
        ProfileActivity profile = openProfile(shadowOf(home).getNextStartedActivity());
        assertEquals("演示用户", text(profile, R.id.itemNickName));
        assertEquals("男", text(profile, R.id.itemGender));
        assertEquals("1995-06-01", text(profile, R.id.itemBirthday));
        assertEquals("北京 海淀区", text(profile, R.id.itemRegion));
        assertEquals("拍点日常", text(profile, R.id.itemSlogan));
        // hasController shows only that an image request was attached to each drawee view, not
        // that the image arrived.
        assertTrue(((SimpleDraweeView) profile.findViewById(R.id.itemAvatar)).hasController());
        assertTrue(((SimpleDraweeView) profile.findViewById(R.id.itemCover)).hasController());
    }

    @Test
    public void aPickedAvatarOrCoverIsUploadedAndTheProfileReloads() throws Exception {
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        final ProfileActivity profile = openProfile();
        // The avatar row is paired with request code 1003 here, and the cover row with 1004 below.
        // Both codes are passed to pickerAnswers.
        profile.findViewById(R.id.lineAvatar).performClick();
        AppTestState.pickerAnswers(profile, 1003);
        assertTrue(AppTestRunner.await(() -> ShadowToast.showedToast("头像设置成功")));
        // the reloaded profile's avatar becomes the signed-in user's (the Mine tab shows it)
        assertTrue(AppTestRunner.await(() -> AuthHelper.getUserAuthInfo(profile).getUser().avatar.contains("/files/upload/avatar-")));
        profile.findViewById(R.id.lineCover).performClick();
        AppTestState.pickerAnswers(profile, 1004);
        assertTrue(AppTestRunner.await(() -> ShadowToast.showedToast("封面设置成功")));
        // The cover is checked on the server profile's thumb field. The avatar is checked on the
        // locally stored user instead.
        assertTrue(serverProfile().thumb.contains("/files/upload/thumb-"));
    }

    @Test
    public void genderBirthdayAndRegionArePickedSavedAndShown() {
        // a new account, as a first QQ sign-in makes it: no birthday and no region yet
        AppTestState.signIn(AuthService.getInstance(RuntimeEnvironment.getApplication()).loginWithQq("5E2D0C1F", "qq-token", ""));
        ProfileActivity profile = openProfile();
        // An account created by a first sign-in in this way shows an empty birthday row.
        assertEquals("", text(profile, R.id.itemBirthday));

        profile.findViewById(R.id.lineGender).performClick();
        // clickOnItem(2) picks the third entry of the gender dialog's list. The next assertion
        // shows which label that entry maps to.
        assertTrue(toasts("修改成功", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)));
        assertEquals("女", text(profile, R.id.itemGender));

        profile.findViewById(R.id.lineBirthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so updateDate(2001, 4, 20) means May 20. The row then
        // shows it as 2001-05-20.
        date.updateDate(2001, 4, 20);
        assertTrue(toasts("修改成功", () -> date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertEquals("2001-05-20", text(profile, R.id.itemBirthday));

        // the regions come from the server: a province, then its city
        profile.findViewById(R.id.lineRegion).performClick();
        // The region list comes from the server, so the dialog may appear only after a wait. The
        // await's result is not asserted here.
        AppTestRunner.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Picking the third province opens a city dialog, which then becomes the latest alert
        // dialog read next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        // The second city of that province completes the region that the row shows afterwards.
        assertTrue(toasts("修改成功", () -> shadowOf(cities).clickOnItem(1)));
        assertEquals("广东 深圳", text(profile, R.id.itemRegion));

        // a slogan saved afterwards leaves the picks shown
        ProfileEditorActivity slogan = editor(profile, R.id.lineSlogan, 1005);
        // The slogan is submitted unchanged. Only the profile's handling of the returned result is
        // under test at this point.
        slogan.findViewById(R.id.toolbarSubmit).performClick();
        returnTo(profile, slogan);
        assertEquals("女", text(profile, R.id.itemGender));
        assertEquals("2001-05-20", text(profile, R.id.itemBirthday));
        assertEquals("广东 深圳", text(profile, R.id.itemRegion));

        // A freshly opened profile shows the same three values, which means they were saved and
        // not just set on the first screen.
        ProfileActivity again = openProfile();
        assertEquals("女", text(again, R.id.itemGender));
        assertEquals("2001-05-20", text(again, R.id.itemBirthday));
        assertEquals("广东 深圳", text(again, R.id.itemRegion));
    }

    /**
     * Clicks the row and asserts that the profile started an activity for result with the expected
     * request code: 1005 for the slogan and 1006 for the nickname in these tests. The editor is
     * then built from that very intent.
     */
    static ProfileEditorActivity editor(ProfileActivity profile, int row, int requestCode) {
        profile.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(ProfileEditorActivity.class, started.intent).setup().get();
    }

    /** The editor closes with its result, which goes back to the profile. */
    static void returnTo(ProfileActivity profile, ProfileEditorActivity editor) {
        // The test builds the editor itself, so its result does not reach the profile on its own.
        // This waits for the editor to finish, then delivers its result code and result intent
        // through receiveResult. editor.getIntent() is the request intent that matches the
        // profile's pending request.
        assertTrue(AppTestRunner.await(editor::isFinishing));
        shadowOf(profile).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void nicknameAndSloganAreEditedOnTheirPages() {
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        ProfileActivity profile = openProfile();
        ProfileEditorActivity nickname = editor(profile, R.id.lineNickname, 1006);
        EditText name = (EditText) nickname.findViewById(R.id.nickname);
        assertEquals("演示用户", name.getText().toString());
        name.setText("");
        // An empty nickname produces a toast, and the editor stays open, as the next assertion
        // shows.
        assertTrue(toasts("昵称不能为空", () -> nickname.findViewById(R.id.toolbarSubmit).performClick()));
        assertFalse(nickname.isFinishing());
        name.setText("小演");
        nickname.findViewById(R.id.toolbarSubmit).performClick();
        returnTo(profile, nickname);
        assertEquals("小演", text(profile, R.id.itemNickName));
        // The new nickname shows both on the row and on the user stored after sign-in.
        assertEquals("小演", AuthHelper.getUserAuthInfo(profile).getUser().nickname);

        // an empty slogan clears it
        ProfileEditorActivity slogan = editor(profile, R.id.lineSlogan, 1005);
        EditText words = (EditText) slogan.findViewById(R.id.slogan);
        assertEquals("拍点日常", words.getText().toString());
        words.setText("");
        slogan.findViewById(R.id.toolbarSubmit).performClick();
        returnTo(profile, slogan);
        assertEquals("", text(profile, R.id.itemSlogan));

        // The server profile confirms both edits, including the cleared slogan stored as an empty
        // string.
        UserProfile kept = serverProfile();
        assertEquals("小演", kept.nickname);
        assertEquals("", kept.slogan);
    }

    @Test
    public void thePasswordChangesWhenTheOldOneIsRight() {
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        ProfileActivity profile = openProfile();
        // The password row is read with getNextStartedActivity rather than the for-result variant
        // used for the nickname and slogan rows.
        profile.findViewById(R.id.linePassword).performClick();
        ProfileEditorActivity editor = Robolectric.buildActivity(ProfileEditorActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        EditText old = (EditText) editor.findViewById(R.id.oldPassword), fresh = (EditText) editor.findViewById(R.id.newPassword);
        Runnable submit = () -> editor.findViewById(R.id.btnSubmit).performClick();
        // Four submits each produce their own toast. Old filled with new empty gives the
        // empty-field toast. A five-character new password gives the length toast. A wrong old
        // password gives its own toast and leaves the editor open. Only the right old password
        // with "secret1" succeeds and finishes the editor.
        old.setText("YOUR_PASSWORD");
        assertTrue(toasts("不能为空哦", submit));
        fresh.setText("12345");
        assertTrue(toasts("新密码需要6位以上", submit));
        old.setText("wrong-one");
        fresh.setText("secret1");
        assertTrue(toasts("原密码错误", submit));
        assertFalse(editor.isFinishing());
        old.setText("YOUR_PASSWORD");
        assertTrue(toasts("修改成功", submit));
        assertTrue(AppTestRunner.await(editor::isFinishing));

        final Throwable[] refused = new Throwable[1];
        // Once the change goes through, a sign-in with the old password must fail. The error's
        // message is asserted, and the final signIn uses the new password.
        AuthService.getInstance(editor).loginWithPassword("demo_user", "YOUR_PASSWORD").subscribe(a -> { }, e -> refused[0] = e);
        assertTrue(AppTestRunner.await(() -> refused[0] != null));
        assertEquals("用户名或密码错误", refused[0].getMessage());
        AppTestState.signIn("demo_user", "secret1");
    }

    @Test
    public void theAccountWebPageLoadsFromTheServerAndItsBridgeToastsAndCloses() throws Exception {
        String page = "https://auth.example/h5/accounts.php?do=Register.Front";
        // The editor is opened by a data URI whose url query parameter carries the page.
        // Uri.encode keeps the page's own "?" and "=" from merging into the outer query.
        ProfileEditorActivity editor = Robolectric.buildActivity(ProfileEditorActivity.class, new Intent()
                .setData(Uri.parse("appscheme://auth/profile/webview/?url=" + Uri.encode(page)))).setup().get();
        WebView web = (WebView) editor.findViewById(R.id.webview);
        // The loaded URL keeps the page's path and query but takes its host part from the
        // example.server system property.
        assertEquals(System.getProperty("example.server") + "/h5/accounts.php?do=Register.Front", shadowOf(web).getLastLoadedUrl());
        // The bridge is registered under the name "app". Its methods are called by reflection
        // using only their names and parameter types.
        Object app = shadowOf(web).getJavascriptInterface("app");
        app.getClass().getMethod("showToast", String.class, int.class).invoke(app, "注册成功，请登录", 0);
        assertTrue(ShadowToast.showedToast("注册成功，请登录"));
        app.getClass().getMethod("exit").invoke(app);
        // Calling exit on the bridge finishes the editor straight away.
        assertTrue(editor.isFinishing());
    }
}
