/*
 * Holds server endpoints, preference key strings, a version string, an error code, status codes
 * and protocol numbers as private static fields. The only accessor is the private
 * getProtocolLevel, so the values can be read only inside this class.
 */
package com.dalvotec.lynn.sell.config;

public final class AppConfig {
    /*************************** 服务器地址 ***************************************/
    private final static String rootUrl = "http://root.vendor.example";
    private  static String dataUrl = "http://data.vendor.example";
    /**
     * Endpoint strings are built from dataUrl or rootUrl once, when the class is initialized, so a
     * later change to dataUrl would not reach them.
     */
    private  static String deviceUploadUrl = dataUrl + "/device/upload";
    private  static String deviceUrl = dataUrl + "/device?";
    /**
     * deviceUrl ends in '?', and this URL and the control, status, id and SIM card URLs end in
     * '=', so a caller appends the query value directly.
     */
    private  static String ipUrl = rootUrl + "/server/comm/ip?token=";
    private  static String vendingDataUploadUrl = dataUrl + "/device/vending/data/upload";
    private  static String vendingStatusUploadUrl = dataUrl + "/device/vending/status/upload";
    private  static String vendingControlUrl = dataUrl + "/device/vending/control?uiddata=";
    private  static String vendingStatusUrl = dataUrl + "/device/vending/status?uiddata=";
    private  static String deviceIdUrl = dataUrl + "/device/id?uiddata=";
    private static String simCardUrl = dataUrl + "/simcard?simnumber=";

    private static String sdkBroadcastActionKey = "sdk_boradcast_action";
    private static String uploadDataUrlKey = "uploadDataUrl";
    private static String connCheckTimeKey = "conn_check_time";
    private static String version = "1.1.3";
    private static int sdkErrorCode = -94;
    /**
     * The status codes run from 0 to 2, and statusNone is -1, so it can never collide with a real
     * status.
     */
    private static int statusOff = 0;
    private static int statusOn = 1;
    private static int statusFault = 2;
    private static int statusNone = -1;
    private static int pageSize = 20;
    private static int majorVersion = 1;
    private static int minorVersion = 2;
    private static int protocolLevel = 2;
    private static int channelId = 1;
    /**
     * Like every field here, these numbers have no setter, so they stay at their initial values
     * for the life of the process.
     */
    private static int priority = 2;

    private static int getProtocolLevel() {
        return protocolLevel;
    }
}
