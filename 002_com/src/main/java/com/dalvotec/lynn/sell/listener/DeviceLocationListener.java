package com.dalvotec.lynn.sell.listener;

/**
 * Receives the device location: longitude, latitude and address.
 */
public interface DeviceLocationListener {
    void onDeviceLocationListener(float longitude, float latitude, String address);
}
