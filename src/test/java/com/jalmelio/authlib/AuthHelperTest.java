/*
 * Checks how the sign-in state is stored, read and cleared, and what each request to the servers
 * carries. Tests sign in through AppTestState and then inspect AuthHelper, the stored preferences,
 * the mine tab and requests passed through the token interceptor. sentThrough builds a client
 * whose last interceptor records the request and answers 200 with an empty JSON body, so no
 * connection is opened. One test rebuilds RemoteApiManager's own Retrofit client to record the
 * sign-in, password-change and region calls it sends.
 */
package com.jalmelio.authlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.jalmelio.authlib.entity.AlcDeviceInfo;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.srv.AuthStateStore;
import com.jalmelio.authlib.srv.RemoteApiManager;
import com.jalmelio.authlib.srv.MxAuthStateReceiver;
import com.jalmelio.netlib.api.TokenInterceptor;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.mine.activities.MineSettingActivity;
import com.jalmelio.video.presentation.mine.activities.MineTab;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

@RunWith(AppTestRunner.class)
public class AuthHelperTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signingOutInTheSettingsSignsTheMineTabOut() {
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        HomeActivity home = MineTab.open();
        // The header fills in after sign-in completes, so the shown name is polled rather than
        // read once.
        assertTrue(AppTestRunner.await(() -> "演示用户".equals(((TextView) home.findViewById(R.id.headerUsername)).getText().toString())));
        home.findViewById(R.id.commonSetting).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(MineSettingActivity.class.getName(), settings.getComponent().getClassName());

        MineSettingActivity activity = Robolectric.buildActivity(MineSettingActivity.class, settings).setup().get();
        activity.findViewById(R.id.mineLogout).performClick();
        // The settings screen finishes as soon as logout is clicked, and by then the stored auth
        // entry is already removed from the preferences.
        assertTrue(activity.isFinishing());
        assertFalse(app.getSharedPreferences("mx_auth_auth_info", 0).contains("auth"));
        // The home screen updates later, so its login button is polled before the user-info block
        // is checked as hidden.
        assertTrue(AppTestRunner.await(() -> home.findViewById(R.id.headerLogin).isShown()));
        assertFalse(home.findViewById(R.id.headerUserInfo).isShown());
        assertFalse(AuthHelper.isLogin(app));
        assertEquals("", AuthHelper.getToken());
    }

    /**
     * Runs one call through the given interceptor and returns the request that reached the end of
     * the chain.
     */
    static Request sentThrough(TokenInterceptor interceptor) throws Exception {
        final Request[] sent = new Request[1];
        // Application interceptors run in the order added, so the token interceptor rewrites the
        // request before the recorder sees it.
        new OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(chain -> {
            sent[0] = chain.request();
            return new Response.Builder().request(sent[0]).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
        }).build().newCall(new Request.Builder().url("https://api.example/user.php?do=Mine").build()).execute();
        return sent[0];
    }

    @Test
    public void otherPartsReadTheLoginStateAndEachRequestCarriesTheTokenAndTheDevice() throws Exception {
        assertFalse(AuthHelper.isLogin(app));
        assertEquals("", AuthHelper.getToken());
        // Signed out, the auth info is still an object whose user has id 0, not null.
        assertEquals(0, AuthHelper.getUserAuthInfo(app).getUser().id);

        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        UserAuthInfo auth = AuthHelper.getUserAuthInfo(app);
        assertEquals(1001, auth.getUser().id);
        assertFalse(AuthHelper.getToken().isEmpty());
        assertTrue(auth.isLoginWithJalmelio());

        // the unread count: set from a push or cleared by the list, stepped by a conversation
        AuthHelper.setMsgCount(app, 5);
        // Setting 5 and then adding -1 leaves 4 in the store.
        AuthHelper.addMsgCount(app, -1);
        assertEquals(4, AuthStateStore.getInstance(app).getMsgCount());
        assertEquals("4", auth.getMsgCountText());
        AuthHelper.setMsgCount(app, 150);
        // A count of 150 is shown as 99.
        assertEquals("99", auth.getMsgCountText());

        // each request to the servers names the signed-in user and the device
        HttpUrl url = sentThrough(TokenInterceptor.getInstance()).url();
        // The sent URL starts with the configured server instead of api.example, and the
        // interceptor's parameters follow the original do=Mine, hence the trailing &.
        assertTrue(url.toString().startsWith(System.getProperty("example.server") + "/user.php?do=Mine&"));
        assertEquals(AuthHelper.getToken(), url.queryParameter("token"));
        assertEquals("default", new JSONObject(url.queryParameter("mobileInfo")).getString("channel"));

        // a signed-out broadcast (another screen signed out) reaches the store
        MxAuthStateReceiver.broadcastAuthState(app, false, null);
        // The broadcast is handled later, so the login state is polled. After that, the token
        // parameter is still sent but empty.
        assertTrue(AppTestRunner.await(() -> !AuthHelper.isLogin(app)));
        assertEquals("", sentThrough(TokenInterceptor.getInstance()).url().queryParameter("token"));
    }

    @Test
    public void passwordsTravelInTheBodyAndEveryAuthAddressIsHttps() throws Exception {
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        // The holder's instance is read by reflection so the app's own Retrofit setup, base URL
        // and converters included, is reused.
        Retrofit retrofit = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(
                Class.forName(RemoteApiManager.class.getName() + "$InstanceHolder"), "instance"), "retrofit");
        List<Request> sent = new ArrayList<>();
        OkHttpClient.Builder client = ((OkHttpClient) retrofit.callFactory()).newBuilder();
        // Index 0 places the recorder ahead of the client's other interceptors, so it sees each
        // request as Retrofit built it.
        client.interceptors().add(0, chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        });
        RemoteApiManager.ApiService api = retrofit.newBuilder().client(client.build()).build().create(RemoteApiManager.ApiService.class);
        assertEquals(1001, api.loginWithPassword("demo_user", "YOUR_PASSWORD").toBlocking().single().data.getUser().id);
        assertTrue(api.changePassword("YOUR_PASSWORD", "secret1").toBlocking().single().data);
        assertFalse(api.getRegions().toBlocking().single().data.isEmpty());
        // All three calls are recorded, so each is checked for the HTTPS scheme and for no
        // password text in its URL.
        assertEquals(3, sent.size());
        for (Request request : sent) {
            assertTrue(request.url().isHttps());
            assertFalse(request.url().toString(), request.url().toString().contains("password"));
        }
    }

    @Test
    public void withoutPhoneStatePermissionOrMetaDataRequestsCarryAGeneratedIdAndTheDefaultChannel() throws Exception {
        // Removes the phone-state permission and the manifest metadata. The device summary, both
        // read directly and sent in a request, must still carry a non-empty imei and the channel
        // default.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        JSONObject device = new JSONObject(AlcDeviceInfo.getInstance(app).getSummaryString());
        assertEquals("default", device.getString("channel"));
        assertFalse(device.getString("imei").isEmpty());
        device = new JSONObject(sentThrough(TokenInterceptor.getInstance()).url().queryParameter("mobileInfo"));
        assertEquals("default", device.getString("channel"));
        assertFalse(device.getString("imei").isEmpty());
    }
}
