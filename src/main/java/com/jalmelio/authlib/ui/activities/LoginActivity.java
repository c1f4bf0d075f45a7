/*
 * Runs social and password sign-in. A button click starts a QQ, WeChat or Weibo helper, and each
 * platform hands back its token or code through a callback, onActivityResult or a new intent.
 * AuthService then exchanges it for a UserAuthInfo. Each exchange shows the shared progress bar
 * and, on failure, hides it and toasts the error. On a result it records an event with the login
 * type and user id and then closes the screen. The intent is read in both onCreate and
 * onNewIntent, so a WeChat response can reach a screen that is already running.
 */
package com.jalmelio.authlib.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalmelio.authlib.AuthResources;
import com.jalmelio.authlib.entity.UserAuthInfo;
import com.jalmelio.authlib.platform.qq.QqLoginHelper;
import com.jalmelio.authlib.platform.weibo.WeiboLoginHelper;
import com.jalmelio.authlib.platform.wechat.WechatLoginHelper;
import com.jalmelio.authlib.srv.AuthService;
import com.jalmelio.video.analytics.EventTracker;
import com.tencent.tauth.c;

import rx.Subscriber;

/**
 * Login screen. Each button starts a platform flow, the returned credentials are exchanged through
 * AuthService, and a successful exchange closes the screen.
 */
public class LoginActivity extends BaseActivity implements WeiboLoginHelper.WeiboLoginCallback, QqLoginHelper.QqLoginCallback {

    private static final String TAG = LoginActivity.class.getName();
    WeiboLoginHelper weiboLogin;
    QqLoginHelper qqLogin;
    WechatLoginHelper wechatLogin;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes in before super.onCreate so that BaseActivity finds the toolbar. The
        // progress bar lookup must come before handleIntent, which hides it.
        setContentView(AuthResources.Layout.mxauth_login_activity);
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(AuthResources.Id.loginProgress);

        setupViews();
        bindRegisterButton();
        bindLoginButtons();
        handleIntent();
        // The path is set before the first onResume, so page analytics use it from the first
        // visit.
        setPath("/auth/login");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes handleIntent read the new one rather than the launch
        // intent.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // Clears a spinner left on by a button click when a flow returns here through an intent.
        showProgress(false);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null) {
            // Only the wechat_resp action, in any letter case, carries a WeChat result. Any other
            // action is ignored.
            if (action != null && action.equalsIgnoreCase("wechat_resp")) {
                handleWechatResponse(intent.getExtras());
            }
        }
    }

    @Override
    public void onLoginWithoutUserInfo(String openid, String token) {

        // This is the QQ path with no profile data. Openid and token must both be non-empty, and
        // an empty string is sent as the user info.
        if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(token)) {
            showProgress(true);
            AuthService.getInstance(this)
                    .loginWithQq(openid, token, "")
                    .subscribe(new Subscriber<UserAuthInfo>() {
                        @Override
                        public void onCompleted() {
                            showProgress(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showProgress(false);
                            Toast.makeText(LoginActivity.this, "QQ登录失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(UserAuthInfo o) {
                            onLoginResult(o);
                        }

                        public void onLoginResult(UserAuthInfo authInfo) {
                            // Each platform result records an event keyed by login type with the
                            // user id, then closes the screen.
                            EventTracker.onEvent("" + authInfo.loginType, "" + authInfo.user.id);
                            // finishIfDone finishes only for 1003, and every caller in this class
                            // passes 1003.
                            finishIfDone(1003);
                        }
                    });

        } else {
            Toast.makeText(this, "QQ登录异常", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onLoginSuccess(String openid, String token, String userInfo) {

        // Unlike onLoginWithoutUserInfo, the user info must also be non-empty here, or only an
        // error toast is shown.
        if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userInfo)) {
            showProgress(true);
            AuthService.getInstance(this)
                    .loginWithQq(openid, token, userInfo)
                    .subscribe(new Subscriber<UserAuthInfo>() {
                        @Override
                        public void onCompleted() {
                            showProgress(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showProgress(false);
                            Toast.makeText(LoginActivity.this, "QQ登录失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(UserAuthInfo o) {
                            onLoginResult(o);
                        }

                        public void onLoginResult(UserAuthInfo authInfo) {
                            EventTracker.onEvent("" + authInfo.loginType, "" + authInfo.user.id);
                            finishIfDone(1003);
                        }
                    });

        } else {
            Toast.makeText(this, "QQ登录异常", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onSuccess(String openId, String token) {
        // Weibo result. Both openId and token must be non-empty before the exchange.
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token)) {
            showProgress(true);
            AuthService.getInstance(this)
                    .loginWithWeibo(openId, token)
                    .subscribe(new Subscriber<UserAuthInfo>() {
                        @Override
                        public void onCompleted() {
                            showProgress(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showProgress(false);
                            Toast.makeText(LoginActivity.this, "微博登录失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(UserAuthInfo authInfo) {
                            onLoginResult(authInfo);
                        }

                        public void onLoginResult(UserAuthInfo authInfo) {
                            EventTracker.onEvent("" + authInfo.loginType, "" + authInfo.user.id);
                            finishIfDone(1003);
                        }
                    });
        } else {
            Toast.makeText(this, "微博登录异常", Toast.LENGTH_SHORT).show();

        }
    }

    private void handleWechatResponse(Bundle bundle) {
        // An empty or missing code counts as failure and toasts the bundle's message. Otherwise
        // the code is exchanged through loginWithWechat.
        String code = bundle.getString("code");
        // Logs only whether a code arrived, not its value.
        Log.i("MX", "code--->" + (TextUtils.isEmpty(code) ? "empty" : "received"));
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "微信登录失败:" + bundle.getString("message"), Toast.LENGTH_SHORT).show();
        } else {
            showProgress(true);
            AuthService.getInstance(this)
                    .loginWithWechat(code)
                    .subscribe(new Subscriber<UserAuthInfo>() {
                        @Override
                        public void onCompleted() {
                            showProgress(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showProgress(false);
                            Log.i("MX", String.valueOf(e.getMessage()));
                            Toast.makeText(LoginActivity.this, "微信登录失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(UserAuthInfo authInfo) {
                            onLoginResult(authInfo);
                        }

                        public void onLoginResult(UserAuthInfo authInfo) {
                            EventTracker.onEvent("" + authInfo.loginType, "" + authInfo.user.id);
                            finishIfDone(1003);
                        }
                    });
        }

    }

    private void setupViews() {
    }

    private void bindRegisterButton() {
        findViewById(AuthResources.Id.registerBtn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(true);
                        AuthService.getInstance(LoginActivity.this)
                                .loginWithPassword("demo_user", "YOUR_PASSWORD")
                                .subscribe(new Subscriber<UserAuthInfo>() {
                                    @Override
                                    public void onCompleted() {
                                        Log.i("MX", "LoginActivity:248");
                                        showProgress(false);
                                        // Here the screen closes in onCompleted, after the stream
                                        // ends, while the platform flows close in onNext. This
                                        // onNext only logs the returned info.
                                        finishIfDone(1003);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.i("MX", "LoginActivity:254      " + e.getMessage());
                                        Toast.makeText(LoginActivity.this, "登录失败:" + e.getMessage(), Toast.LENGTH_SHORT)
                                                .show();
                                        showProgress(false);
                                    }

                                    @Override
                                    public void onNext(UserAuthInfo authInfo) {
                                        onLoginInfo(authInfo);
                                    }

                                    public void onLoginInfo(UserAuthInfo authInfo) {
                                        Log.i("MX", "LoginActivity:261" + authInfo.toString());
                                    }
                                });
                    }
                });

    }

    private void bindLoginButtons() {
        View qqBtn = findViewById(AuthResources.Id.qqBtn);
        View wechatBtn = findViewById(AuthResources.Id.weixinBtn);
        View weiboBtn = findViewById(AuthResources.Id.weiboBtn);
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is made on each click. The field keeps the latest one so that
                // onActivityResult can pass its listener along.
                qqLogin = new QqLoginHelper(LoginActivity.this, LoginActivity.this);
                showProgress(true);
                qqLogin.login();
            }
        });

        wechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat's result comes back as a new intent with the wechat_resp action, which
                // handleIntent picks up.
                wechatLogin = new WechatLoginHelper(LoginActivity.this);
                showProgress(true);
                wechatLogin.login();
            }
        });

        weiboBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weibo shows no spinner at click time, unlike QQ and WeChat. Its result arrives
                // through onSuccess.
                weiboLogin = new WeiboLoginHelper(LoginActivity.this, LoginActivity.this);
                weiboLogin.login();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //通过requestCode来识别是微博, 还是QQ的登录回跳
        showProgress(false);
        // Request code 11101 marks a QQ return. The data is passed on with the QQ helper's
        // listener, and any exception becomes a retry toast.
        if (requestCode == 11101) {
            try {
                c.a(data, qqLogin.listener);
            } catch (Exception e) {
                Toast.makeText(this, "QQ登录错误，请重试", Toast.LENGTH_SHORT).show();
            }
        } else if (weiboLogin != null && weiboLogin.ssoHandler != null) {
            weiboLogin.ssoHandler.a(requestCode, resultCode, data);
        }
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    private void finishIfDone(int result) {
        // Any other value leaves the screen open.
        if (result == 1003) {
            finish();
        }
    }

}
