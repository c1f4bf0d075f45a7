/*
 * Items that report whether they carry a destination and give it as a Uri.
 */
package com.jalmelio.video.common.contract.pojo;

import android.net.Uri;

public interface TargetAblePOJO {
    public Boolean isTargetAvailable();
    public Uri getUri();
}
