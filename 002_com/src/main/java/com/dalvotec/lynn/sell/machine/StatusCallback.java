/*
 * Applies a machine status response. The enable value always goes to the owner's enable handling.
 * The location is passed to the data listener only when the longitude is positive and an address
 * is present.
 */
package com.dalvotec.lynn.sell.machine;

import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.OkHttpUtil;

import org.json.JSONObject;

final class StatusCallback implements OkHttpUtil.ResponseCallback {
    private VendingDeviceManager owner;

    StatusCallback(VendingDeviceManager instance) {
        this.owner = instance;
    }

    @Override
    public final void onFailure2() {
    }

    @Override
    public final void onSuccess(String result) {
        LogUtil.logToFile(this.owner.tag, "getVendingMachineStatus onReqSucceed result = " + result);
        JSONObject json = JsonUtils.parseObject(result);
        if (json != null) {
            float longitude = JsonUtils.getFloat(json, "longitude");
            float latitude = JsonUtils.getFloat(json, "latitude");
            String address = JsonUtils.getString(json, "loc_addr");
            int enable = JsonUtils.getInt(json, "enable");
            this.owner.onEnableCommand(enable);
            // A zero or negative longitude is never reported, whatever the latitude, and neither
            // is a location without an address.
            if (longitude > 0.0f && !this.owner.isEmpty(address) && this.owner.dataListener != null) {
                this.owner.dataListener.onStatus(longitude, latitude, address);
            }
        }
    }
}
