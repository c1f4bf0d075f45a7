/*
 * Plain data holder that AlcDeviceInfo fills and Gson serializes; the field names become the JSON
 * keys, e.g. ver, vcode, net, install, dpi.
 */
package com.jalmelio.authlib.entity;

public class DeviceSummaryEntity {
    public String imei;
    public String imsi;
    public String androidId;
    public String mac;
    public String ver;
    public int vcode;
    public String channel;
    public String subChannel;
    public String net;
    public long install;
    public String model;
    public String manufacturer;
    public int sdk;
    public String release;
    public String dpi;
}
