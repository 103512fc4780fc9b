/*
 * Takes the device id from the HTTP response when it is non-empty and contains no "err". It stores
 * the id on the manager, saves it in preferences and tells the message listener if one is set. Any
 * other response leaves the stored id unchanged.
 */
package com.dalvotec.lynn.sell.connection;

import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.HttpRequestUtil;
import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.PreferenceHelper;

import org.json.JSONObject;

final class DeviceIdCallback implements HttpRequestUtil.HttpCallback {

    private DeviceManager manager;

    DeviceIdCallback(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(String response) {
        FileLogger.deleteTbLog();
        final JSONObject json = JsonUtils.parseJsonObject(response);
        if (json != null && json.has("device_id")) {
            final String deviceId = JsonUtils.getStringValue(json, "device_id");
            // An id containing "err" anywhere is rejected, so the previous id stays in place.
            if (deviceId != null && deviceId.length() > 0 && !deviceId.contains("err")) {
                manager.deviceId = deviceId;
                PreferenceHelper.putString("device_id_sdk", manager.deviceId);
                if (manager.messageListener != null) {
                    manager.messageListener.onDeviceId(manager.deviceId);
                }
            }
        }
    }

    @Override
    public final void onFailure2() {
    }
}
