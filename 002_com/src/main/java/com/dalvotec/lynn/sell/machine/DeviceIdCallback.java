/*
 * HTTP callback that takes a device id from a successful response, keeps it on the owner and in
 * preferences, and passes it to the data listener. Every success then requests the device digital
 * info again.
 */
package com.dalvotec.lynn.sell.machine;

import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.OkHttpUtil;
import com.dalvotec.lynn.sell.util.PreferenceUtil;

import org.json.JSONObject;

final class DeviceIdCallback implements OkHttpUtil.ResponseCallback {
    private VendingDeviceManager owner;

    DeviceIdCallback(VendingDeviceManager instance) {
        this.owner = instance;
    }

    /**
     * A failure does nothing, so no new digital info request is made after a failed call.
     */
    @Override
    public final void onFailure2() {
    }

    @Override
    public final void onSuccess(String result) {
        LogUtil.logToFile(this.owner.tag, "getDeviceDigitalInfo result = " + result);
        JSONObject json = JsonUtils.parseObject(result);
        if (json != null && json.has("device_id")) {
            String id = JsonUtils.getString(json, "device_id");
            // An empty id or one containing "err" is skipped, so the previous deviceId and its
            // saved value stay as they were.
            if (id != null && id.length() > 0 && !id.contains("err")) {
                this.owner.deviceId = id;
                PreferenceUtil.saveString("device_id_sdk", this.owner.deviceId);
                if (this.owner.dataListener != null) {
                    this.owner.dataListener.onSucceed(this.owner.deviceId);
                }
            }
        }
        this.owner.requestDeviceDigitalInfo();
    }
}
