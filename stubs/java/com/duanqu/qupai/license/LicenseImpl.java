// Stand-in for the video SDK's licence client LicenseImpl (not served). It stands for a licence
// server that ALWAYS refuses: no key is held or accepted, checkLicense() ends in the refused state,
// isLicenseCompletion() never answers normal and checkLicenseFunction() grants no function.
package com.duanqu.qupai.license;

import android.content.Context;
import android.util.Log;

public class LicenseImpl {

    private static final String TAG = "LicenseImpl";

    private static LicenseImpl instance;

    private LicenseType licenseType = LicenseType.invalid;

    private LicenseImpl() {
    }

    public static synchronized LicenseImpl getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseImpl();
        }
        return instance;
    }

    /**
     * Asks the licence server. The stand-in server refuses every request.
     */
    public LicenseType checkLicense() {
        licenseType = LicenseType.invalid;
        Log.w(TAG, "licence refused: " + licenseType);
        return licenseType;
    }

    public LicenseType isLicenseCompletion() {
        return licenseType;
    }

    public boolean checkLicenseFunction(int function) {
        return false;
    }
}
