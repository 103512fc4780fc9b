package com.dalvotec.lynn.sell.listener;

/**
 * Receives a location, an angle and a text description.
 */
public interface DeviceLocationListener {
    void onDeviceLocationListener(float location, float angle, String info);
}
