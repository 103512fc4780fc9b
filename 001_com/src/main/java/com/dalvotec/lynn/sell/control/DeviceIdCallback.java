/*
 * Handles the reply to a device-id request. The JSON reply is parsed, and a usable "device_id" is
 * stored on the controller, saved to preferences under "device_id_sdk" and passed to the
 * controller's callback. Errors and unparsable replies are ignored, which leaves the previous id
 * in place.
 */
package com.dalvotec.lynn.sell.control;

import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.PostListener;
import com.dalvotec.lynn.sell.util.Prefs;

import org.json.JSONObject;

final class DeviceIdCallback implements PostListener {
    private VendingController owner;

    DeviceIdCallback(VendingController owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(String result) {
        FileLogger.deleteTbLog();
        JSONObject reader = JsonUtils.parseJson(result);
        if (reader != null) {
            if (reader.has("device_id")) {
                String deviceId = JsonUtils.getString(reader, "device_id");
                // An id is rejected when it is null, empty or contains "err", so a reply such as
                // {"device_id":"err_x"} changes nothing.
                if (deviceId != null && deviceId.length() > 0 && !deviceId.contains("err")) {
                    this.owner.deviceId = deviceId;
                    Prefs.putString("device_id_sdk", this.owner.deviceId);
                    if (this.owner.callback != null) {
                        this.owner.callback.onMessage(this.owner.deviceId);
                    }
                }
            }

        }
    }

    @Override
    public final void onError() {
    }
}
