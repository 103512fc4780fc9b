/*
 * Reads longitude, latitude and loc_addr from the HTTP status response and passes them to the
 * message listener. This happens only when longitude is above zero, the address is non-empty and a
 * listener is set. Latitude is not checked, so any value passes through.
 */
package com.dalvotec.lynn.sell.connection;

import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.HttpRequestUtil;
import com.dalvotec.lynn.sell.util.JsonUtils;

import org.json.JSONObject;

final class StatusCallback implements HttpRequestUtil.HttpCallback {

    private DeviceManager manager;

    StatusCallback(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(String response) {
        FileLogger.deleteTbLog();
        final JSONObject json = JsonUtils.parseJsonObject(response);
        if (json != null) {
            final float longitude = JsonUtils.getFloatValue(json, "longitude");
            final float latitude = JsonUtils.getFloatValue(json, "latitude");
            final String address = JsonUtils.getStringValue(json, "loc_addr");

            if (longitude > 0.0f && !manager.isEmptyString(address) && manager.messageListener != null) {
                manager.messageListener.onLocation(longitude, latitude, address);
            }
        }
    }

    @Override
    public final void onFailure2() {
    }
}
