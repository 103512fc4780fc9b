package com.dalvotec.lynn.sell.config;

/**
 * Every URL is built once, when the class loads, from the server strings as they are at that
 * moment. Changing dataServerUrl later does not change the URLs built from it.
 */
public final class AppConfig {

    private static  String appVersion =  "1.0.3";

    private static String connCheckTimeKey = "conn_check_time";

    private static final String rootServerUrl = "http://root.vendor-host.example";

    private static  String dataServerUrl = "http://data.vendor-host.example";

    private static String deviceUploadUrl = dataServerUrl + "/device/upload";

    private static String deviceInfoUrl = dataServerUrl + "/device?";

    /**
     * The token value is appended by whoever uses this string, so it must end with "token=".
     */
    private static String serverIpUrl = rootServerUrl + "/server/comm/ip?token=";

    private static String vendingDataUploadUrl = dataServerUrl + "/device/vending/data/upload";

    private static String vendingStatusUploadUrl = dataServerUrl + "/device/vending/status/upload";

    /**
     * This URL and the three below it end with a query key, and the caller appends the value.
     */
    private static String vendingControlUrl = dataServerUrl + "/device/vending/control?uiddata=";

    private static String vendingStatusUrl = dataServerUrl + "/device/vending/status?uiddata=";

    private static String deviceIdUrl = dataServerUrl + "/device/id?uiddata=";

    private static String simCardUrl = dataServerUrl + "/simcard?simnumber=";

    private static String broadcastAction = "sdk_boradcast_action";

    private static String uploadDataUrlKey = "uploadDataUrl";

    private static int protocolCode = -94;

    private static int statusIdle = 0;

    private static int statusRunning = 1;

    private static int statusPaused = 2;

    private static int statusUnknown = -1;

    private static int batchLimit = 20;

    private static int defaultPort = 1;

    private static int retryInterval = 2;

    private static int retryLimit = 2;

    private static int defaultChannel = 1;

    private static int maxChannel = 2;

    /**
     * This is the only accessor, and it is private, so no value in this class can be read from
     * outside it.
     */
    private static int getRetryLimit() {
        return retryLimit;
    }

}
