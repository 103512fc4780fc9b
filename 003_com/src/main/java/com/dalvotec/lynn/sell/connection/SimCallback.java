/*
 * Stores the SIM customer name from the HTTP response on the manager when the cstm_name key is
 * present; NetworkTypeListener requests it on each connect until it is set.
 */
package com.dalvotec.lynn.sell.connection;

import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.HttpRequestUtil;
import com.dalvotec.lynn.sell.util.JsonUtils;

import org.json.JSONObject;

final class SimCallback implements HttpRequestUtil.HttpCallback {

    private DeviceManager manager;

    SimCallback(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(String response) {
        FileLogger.deleteTbLog();
        final JSONObject json = JsonUtils.parseJsonObject(response);
        if (json != null && json.has("cstm_name")) {
            manager.simCustomer = JsonUtils.getStringValue(json, "cstm_name");
        }
    }

    @Override
    public final void onFailure2() {
    }
}
