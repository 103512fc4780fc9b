/*
 * Stores the SIM customer name from a successful response on the owner. A missing key or a failure
 * leaves simCustomer null, and while it stays null, every network connect uploads the SIM card
 * again.
 */
package com.dalvotec.lynn.sell.machine;

import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.OkHttpUtil;

import org.json.JSONObject;

final class SimCallback implements OkHttpUtil.ResponseCallback {
    private VendingDeviceManager owner;

    SimCallback(VendingDeviceManager instance) {
        this.owner = instance;
    }

    @Override
    public final void onFailure2() {
    }

    @Override
    public final void onSuccess(String result) {
        LogUtil.logToFile(this.owner.tag, "getSimCardType onReqSucceed result = " + result);
        JSONObject json = JsonUtils.parseObject(result);
        if (json != null && json.has("cstm_name")) {
            this.owner.simCustomer = JsonUtils.getString(json, "cstm_name");
        }
    }
}
