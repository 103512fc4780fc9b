/*
 * Passes the "enable" value of a successful machine info response to the owner's enable handling,
 * then requests the server IP. The IP request follows even when the response does not parse.
 * Failures do nothing, so the chain stops there.
 */
package com.dalvotec.lynn.sell.machine;

import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.OkHttpUtil;

import org.json.JSONObject;

final class MachineInfoCallback implements OkHttpUtil.ResponseCallback {
    private VendingDeviceManager owner;

    MachineInfoCallback(VendingDeviceManager instance) {
        this.owner = instance;
    }

    @Override
    public final void onFailure2() {
    }

    @Override
    public final void onSuccess(String result) {
        LogUtil.logToFile(this.owner.tag, "getMachineInfo result = " + result);
        JSONObject obj = JsonUtils.parseObject(result);
        if (obj != null) {
            this.owner.onEnableCommand(JsonUtils.getInt(obj, "enable"));
        }
        this.owner.requestServerIp();
    }
}
