// Stand-in for the video SDK's PageNavigator (not served): opens the app's own pages that the
// engine's screens lead to.
package com.duanqu.qupai.engine.session;

import android.app.Activity;

public interface PageNavigator {

    /** The pages to pick music from. */
    int PAGE_MUSIC = 1;

    void openPage(Activity from, int page, int requestCode);
}
