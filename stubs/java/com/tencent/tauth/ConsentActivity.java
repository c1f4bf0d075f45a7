// Stand-in for the QQ app's consent screen (not served): the user accepts at once, so it returns
// RESULT_OK with the extras it was started with.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class ConsentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
