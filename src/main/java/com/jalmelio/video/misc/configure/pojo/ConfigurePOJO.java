/*
 * Gson-bound configuration: named JSON entries plus md5 and timestamp fields.
 */
package com.jalmelio.video.misc.configure.pojo;

import com.google.gson.JsonElement;

import java.util.HashMap;

public class ConfigurePOJO {
    public HashMap<String, JsonElement> data;
    public String md5;
    public long timestamp;
}
