// Stand-in for the video SDK's LicenseType (not served): the states a licence check can end in.
package com.duanqu.qupai.license;

public enum LicenseType {
    normal,
    invalid,
    overdue,
    ServerError,
    CloseNetWork
}
