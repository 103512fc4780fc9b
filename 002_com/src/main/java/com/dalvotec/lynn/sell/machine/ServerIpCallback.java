/*
 * Applies the TCP server address from a server info response. A positive port is stored on the
 * owner and in preferences. A non-empty IP is stored the same way and starts a fresh TCP
 * reconnect. Failures are only logged.
 */
package com.dalvotec.lynn.sell.machine;

import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.OkHttpUtil;
import com.dalvotec.lynn.sell.util.PreferenceUtil;

import org.json.JSONObject;

final class ServerIpCallback implements OkHttpUtil.ResponseCallback {
    private VendingDeviceManager owner;

    ServerIpCallback(VendingDeviceManager instance) {
        this.owner = instance;
    }

    @Override
    public final void onFailure2() {
        LogUtil.logToFile(this.owner.tag, "getTcpServerInfo onReqFailure ----");
    }

    @Override
    public final void onSuccess(String result) {
        LogUtil.logToFile(this.owner.tag, "getTcpServerInfo onReqSucceed result = " + result);
        JSONObject info = JsonUtils.parseObject(result);
        // A response that does not parse changes nothing, so the old IP and port stay in use.
        if (info != null) {
            int port = JsonUtils.getInt(info, "port");
            // A port of zero or less leaves the previous port in place, while the IP can still be
            // updated below.
            if (port > 0) {
                this.owner.serverPort = port;
                PreferenceUtil.saveInt("port", this.owner.serverPort);
            }
            String ip = JsonUtils.getString(info, "ip");
            // The reconnect count resets and TCP reconnects only when a non-empty address arrives,
            // using the port saved just before or the old one.
            if (!this.owner.isEmpty(ip)) {
                this.owner.serverIp = ip;
                PreferenceUtil.saveString("ip", this.owner.serverIp);
                this.owner.reconnectAttempts = 0;
                this.owner.reconnectTcp();
            }
        }
    }
}
