package com.jalmelio.video.common.contract;

import android.os.Bundle;

import com.jalmelio.video.common.contract.pojo.TargetAblePOJO;

/**
 * Moves the user to a destination given by a URI string, a page id, a target object or a bundle.
 */
public interface TargetNavigator {
    void runDelayed(Runnable r, int delay);
    void openUri(String uri);
    void openPage(String pageId);
    void navigateToTarget(TargetAblePOJO targetPojo);
    void navigateWithBundle(Bundle bundle);
}
