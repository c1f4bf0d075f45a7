// Stand-in for the video SDK's PhotoComposeCallback (not served).
package com.duanqu.qupai.photo;

public interface PhotoComposeCallback {

    void onProgress(int progress);

    void onComplete(long durationMs);

    void onError(String message);
}
