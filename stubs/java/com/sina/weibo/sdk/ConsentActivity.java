// Stand-in for the Weibo app's consent screen (not served): the user accepts at once, so it returns
// RESULT_OK with the extras it was started with, as the QQ app's stand-in does.
package com.sina.weibo.sdk;

public class ConsentActivity extends com.tencent.tauth.ConsentActivity {
}
