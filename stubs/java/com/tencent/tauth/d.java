// Stand-in for the Tencent QQ SDK's UI error (not served): carries the message shown to the user.
package com.tencent.tauth;

public class d {
    public String b;

    public d(String message) {
        this.b = message;
    }
}
