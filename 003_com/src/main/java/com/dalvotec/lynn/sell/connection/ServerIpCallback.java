/*
 * Applies the server address returned over HTTP. A positive port is stored on the manager and in
 * preferences. A non-empty IP is stored the same way, then resets the reconnect count and starts
 * the connection. Port and IP are handled independently, so a response with only a port updates
 * the port without reconnecting.
 */
package com.dalvotec.lynn.sell.connection;

import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.HttpRequestUtil;
import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.PreferenceHelper;

import org.json.JSONObject;

final class ServerIpCallback implements HttpRequestUtil.HttpCallback {

    private DeviceManager manager;

    ServerIpCallback(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(String response) {
        FileLogger.deleteTbLog();
        final JSONObject json = JsonUtils.parseJsonObject(response);
        if (json == null) {
            return;
        }

        final int port = JsonUtils.getIntValue(json, "port");
        if (port > 0) {
            manager.serverPort = port;
            PreferenceHelper.putInt("port", port);
        }

        final String ip = JsonUtils.getStringValue(json, "ip");
        if (!manager.isEmptyString(ip)) {
            manager.serverIp = ip;
            PreferenceHelper.putString("ip", manager.serverIp);
            manager.setReconnectCount(0);
            manager.startConnection();
        }
    }

    @Override
    public final void onFailure2() {
        FileLogger.deleteTbLog();
    }
}
