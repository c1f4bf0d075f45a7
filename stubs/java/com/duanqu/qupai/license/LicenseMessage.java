// Stand-in for the video SDK's LicenseMessage (not served): the message an engine refusal or
// failure carries to the app.
package com.duanqu.qupai.license;

import java.io.Serializable;

public class LicenseMessage implements Serializable {

    private final String message;

    public LicenseMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
