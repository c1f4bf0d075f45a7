package com.jalmelio.video.common.contract;

import android.os.Bundle;

import com.jalmelio.video.common.contract.pojo.TargetAblePOJO;

/**
 * Moves the user to a destination given by a URI string, a target object or a bundle, shows short
 * messages, and runs actions whose flags allow them.
 */
public interface TargetNavigator {
    void runIfAllowed(Runnable r, int actionFlag);
    void openUri(String uri);
    void showMessage(String message);
    void navigateToTarget(TargetAblePOJO targetPojo);
    void navigateWithBundle(Bundle bundle);
}
