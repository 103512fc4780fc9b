/*
 * Holds the app version string, the server base addresses, the endpoint URLs derived from them, a
 * few key and action strings, and small integer codes, all as private static fields set once when
 * the class is initialized.
 */
package com.dalvotec.lynn.sell.config;

public final class ServerConfig
{
    private static String appVersion = "2.5.2";
    private static final String rootUrl = "http://root.vendor.example";
    private static String dataUrl = "http://data.vendor.example";
    /**
     * Derived URLs are built during static initialization in declaration order, so dataUrl and
     * rootUrl must be declared above them; each is its base plus a path, so the upload URL is
     * dataUrl followed by /device/upload.
     */
    private static String uploadUrl = new StringBuilder().append(dataUrl).append("/device/upload").toString();
    private static String deviceUrl = new StringBuilder().append(dataUrl).append("/device?").toString();
    /**
     * Query URLs end with a parameter name and '=', such as token= here, so a caller appends only
     * the value.
     */
    private static String ipUrl = new StringBuilder().append(rootUrl).append("/server/comm/ip?").append("token=").toString();
    private static String vendingDataUploadUrl = new StringBuilder().append(dataUrl).append("/device/vending/data/upload").toString();
    private static String vendingStatusUploadUrl = new StringBuilder().append(dataUrl).append("/device/vending/status/upload").toString();
    private static String vendingControlUrl = new StringBuilder().append(dataUrl).append("/device/vending/control?").append("uiddata=").toString();
    private static String vendingStatusUrl = new StringBuilder().append(dataUrl).append("/device/vending/status?").append("uiddata=").toString();
    private static String deviceIdUrl = new StringBuilder().append(dataUrl).append("/device/id?").append("uiddata=").toString();
    private static String simcardUrl = new StringBuilder().append(dataUrl).append("/simcard?").append("simnumber=").toString();
    private static String connCheckTimeKey = "conn_check_time";
    private static String broadcastAction = "sdk_boradcast_action";
    private static String uploadDataUrlKey = "uploadDataUrl";
    private static int sentinel = -94;
    /**
     * The four state codes run 0, 1 and 2, with -1 for none.
     */
    private static int idleState = 0;
    private static int runningState = 1;
    private static int stoppedState = 2;
    private static int noneState = -1;
    private static int maxBufferSize = 20;
    private static int protocolVersion = 1;
    private static int deviceType = 2;
    private static int retryCount = 2;
    private static int channelType = 1;
    private static int payMode = 2;

    private static int getRetryCount()
    {
        return retryCount;
    }
}
