/*
 * Builds the account web-page URLs by appending a page query to one fixed base URL.
 */
package com.jalmelio.authlib;

public class ServerUrls {

    public static String getBaseUrl() {
        return  "https://auth.example/";
    }

    public static String getRegisterUrl() {
        return getBaseUrl() + "h5/accounts.php?do=Register.Front";
    }

    public static String getPasswordUrl() {
        return getBaseUrl() + "h5/accounts.php?do=Password.Front";
    }
}
