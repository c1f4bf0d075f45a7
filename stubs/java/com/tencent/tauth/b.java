// Stand-in for the Tencent QQ SDK's UI listener (not served): the callback of sign-in, user info and share.
package com.tencent.tauth;

public interface b {
    /** Completed; the argument is the JSONObject the call returned. */
    void a(Object response);

    /** Failed. */
    void a(d error);

    /** Cancelled by the user. */
    void a();
}
