package com.ralnovo.alink.devicesdk.app;

import android.app.Application;

/**
 * The application that connects the device to LinkKit. Its product key and device name (set by
 * the host with the device's triple) make up the device's topics, /sys/{productKey}/{deviceName}/...
 */
public class AUVIotApplication extends Application {

    /**
     * Static, so one value serves the whole process; null until the host sets it.
     */
    public static String productKey;

    /**
     * Read together with productKey when a device topic is built.
     */
    public static String deviceName;
}
