/*
 * Drives the sign-in screen through the account button, a server refusal, each third-party
 * platform and cancelled consents. It checks the stored login, the mine tab's header and the
 * toasts. consent() runs the platform's consent activity on the intent the sign-in screen started
 * for a result, then feeds back its result or a cancel. wechatAnswer() and afterWechat() follow
 * the WeChat path, where the sign-in screen finishes at once and the answer returns through
 * WechatCallbackActivity, which starts a fresh sign-in screen.
 */
package com.jalmelio.authlib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.platform.wechat.WechatCallbackActivity;
import com.jalmelio.authlib.ui.view.LoginCircleCoverView;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.publish.activities.ContributeActivityTest;
import com.jalmelio.video.presentation.mine.activities.MineTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * A sign-in screen built with no intent, taken through the full create-to-resume setup.
     */
    static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void theAccountButtonSignsInAndTheMineTabShowsTheUser() {
        HomeActivity home = MineTab.open();
        home.findViewById(R.id.headerLogin).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.findViewById(R.id.registerBtn).performClick();
        // Sign-in completes later, so both the screen finishing and the home's login state are
        // polled.
        assertTrue(AppTestRunner.await(login::isFinishing));
        // The stored auth entry is JSON text, and the check looks for the nickname field inside
        // it.
        assertTrue(app.getSharedPreferences("mx_auth_auth_info", 0).getString("auth", "").contains("\"nickname\":\"演示用户\""));
        assertTrue(AppTestRunner.await(() -> AuthHelper.isLogin(home)));
        TextView name = (TextView) home.findViewById(R.id.headerUsername);
        assertTrue(AppTestRunner.await(() -> "演示用户".equals(name.getText().toString())));
        assertTrue(name.isShown());
        assertFalse(home.findViewById(R.id.headerLogin).isShown());
    }

    @Test
    public void aRefusedSignInShowsWhy() throws Exception {
        // the account's password was changed elsewhere (on the account web page)
        ContributeActivityTest.served("https://auth.example/h5/accounts.php?do=Password&username=demo_user&password_old=YOUR_PASSWORD&password_new=changed1");
        LoginActivity login = login();
        login.findViewById(R.id.registerBtn).performClick();
        // The refusal toast is polled. The screen then stays open with its progress view hidden,
        // and nobody is signed in.
        assertTrue(AppTestRunner.await(() -> ShadowToast.showedToast("登录失败:用户名或密码错误")));
        assertFalse(login.isFinishing());
        assertFalse(login.findViewById(R.id.loginProgress).isShown());
        assertFalse(AuthHelper.isLogin(app));
    }

    /** The platform app's consent screen answers the sign-in screen's request. */
    public static void consent(LoginActivity login, Class<? extends Activity> screen, int requestCode, boolean accept) {
        // Takes the intent the sign-in screen started for a result and checks its request code
        // against the one the caller expects.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        // The consent activity is really set up, so on accept its own result code and result
        // intent are passed back. On refusal the answer is RESULT_CANCELED with no data.
        Activity answer = Robolectric.buildActivity(screen, asked.intent).setup().get();
        shadowOf(login).receiveResult(asked.intent, accept ? shadowOf(answer).getResultCode() : Activity.RESULT_CANCELED,
                accept ? shadowOf(answer).getResultIntent() : null);
    }

    @Test
    public void signsInWithQq() {
        LoginActivity login = login();
        login.findViewById(R.id.qqBtn).performClick();
        consent(login, com.tencent.tauth.ConsentActivity.class, 11101, true);
        assertTrue(AppTestRunner.await(login::isFinishing));
        assertTrue(AppTestRunner.await(() -> AuthHelper.isLogin(app)));
        // the QQ profile's nickname went with the server sign-in
        assertTrue(AuthHelper.getUserAuthInfo(app).getUser().nickname.startsWith("QQ"));
        assertEquals("qq", AuthHelper.getUserAuthInfo(app).loginType);
    }

    /** WeChat, asked by the sign-in screen, answers through the app's WXEntryActivity. */
    Intent wechatAnswer() {
        LoginActivity login = login();
        login.findViewById(R.id.weixinBtn).performClick();
        // Unlike the QQ and Weibo paths, the sign-in screen finishes at once, and the platform's
        // answer is started from the application rather than from the screen.
        assertTrue(login.isFinishing());
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals("aimoxiu.theme.zg.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        return answer;
    }

    static LoginActivity afterWechat(Intent answer) {
        // The callback activity finishes during setup and starts a new sign-in screen, which is
        // built from the intent it started.
        WechatCallbackActivity callback = Robolectric.buildActivity(WechatCallbackActivity.class, answer).setup().get();
        assertTrue(callback.isFinishing());
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(callback).getNextStartedActivity()).setup().get();
    }

    @Test
    public void signsInWithWechatAsOneUserEachTimeAndARefusalShowsItsFailure() throws Exception {
        // An error code of -4 in the answer is expected to give the failure toast checked next.
        afterWechat(wechatAnswer().putExtra("_wxapi_errcode", -4));
        assertTrue(ShadowToast.showedToast("微信登录失败:授权失败"));
        LoginActivity login = afterWechat(wechatAnswer());
        assertTrue(AppTestRunner.await(login::isFinishing));
        assertTrue(AppTestRunner.await(() -> AuthHelper.isLogin(app)));
        assertEquals("wechat", AuthHelper.getUserAuthInfo(app).loginType);
        int id = AuthHelper.getUserAuthInfo(app).getUser().id;
        // Changes the user's nickname on the server so the next WeChat sign-in can show that the
        // profile is read again.
        ContributeActivityTest.server("https://auth.example/user.php?do=Accounts.Profile.Modify&nickname=wxfan");

        AuthHelper.logout(app);
        assertTrue(AppTestRunner.await(() -> !AuthHelper.isLogin(app)));
        afterWechat(wechatAnswer());
        assertTrue(AppTestRunner.await(() -> AuthHelper.isLogin(app)));
        // The second WeChat sign-in must map to the same user id and carry the nickname wxfan set
        // on the server.
        assertEquals(id, AuthHelper.getUserAuthInfo(app).getUser().id);
        assertEquals("wxfan", AuthHelper.getUserAuthInfo(app).getUser().nickname);
    }

    @Test
    public void signsInWithWeibo() {
        LoginActivity login = login();
        login.findViewById(R.id.weiboBtn).performClick();
        consent(login, com.sina.weibo.sdk.ConsentActivity.class, 32100, true);
        assertTrue(AppTestRunner.await(login::isFinishing));
        assertTrue(AppTestRunner.await(() -> AuthHelper.isLogin(app)));
        assertEquals("weibo", AuthHelper.getUserAuthInfo(app).loginType);
    }

    @Test
    public void aCancelOrAnErrorOfThePlatformIsShown() {
        LoginActivity login = login();
        login.findViewById(R.id.qqBtn).performClick();
        // Toasts are reset before each consent so showedToast matches only the toast from this
        // cancel.
        ShadowToast.reset();
        consent(login, com.tencent.tauth.ConsentActivity.class, 11101, false);
        assertTrue(ShadowToast.showedToast("取消登录"));
        login.findViewById(R.id.weiboBtn).performClick();
        ShadowToast.reset();
        consent(login, com.sina.weibo.sdk.ConsentActivity.class, 32100, false);
        assertTrue(ShadowToast.showedToast("取消登录"));
        assertFalse(login.isFinishing());

        // An error code of -2 in the answer is expected to give the cancel toast checked next.
        afterWechat(wechatAnswer().putExtra("_wxapi_errcode", -2));
        assertTrue(ShadowToast.showedToast("微信登录失败:授权取消"));
        AppTestRunner.await(() -> true);
        assertFalse(AuthHelper.isLogin(app));
    }

    @Test
    public void theCircleCoverMadeInCodeDraws() {
        // Built with only a context, as in code rather than from a layout. The test passes if
        // measure, layout and draw throw nothing.
        LoginCircleCoverView cover = new LoginCircleCoverView(app);
        cover.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        cover.layout(0, 0, 200, 200);
        cover.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }
}
