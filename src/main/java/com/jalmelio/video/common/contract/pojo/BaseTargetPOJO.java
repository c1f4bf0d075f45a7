/*
 * Holds a destination as a URI string; the target counts as available only when that string is
 * non-empty, and getUri gives null when unset.
 */
package com.jalmelio.video.common.contract.pojo;

import android.net.Uri;
import android.text.TextUtils;

public class BaseTargetPOJO implements TargetAblePOJO {
    public String targetUri;

    @Override
    public Boolean isTargetAvailable() {
        return !TextUtils.isEmpty(targetUri);
    }

    @Override
    public Uri getUri() {
        return targetUri == null ? null : Uri.parse(targetUri);
    }
}
