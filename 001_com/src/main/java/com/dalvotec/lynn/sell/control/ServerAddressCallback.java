package com.dalvotec.lynn.sell.control;

import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.LogUtils2;
import com.dalvotec.lynn.sell.util.PostListener;
import com.dalvotec.lynn.sell.util.Prefs;

import org.json.JSONObject;

final class ServerAddressCallback implements PostListener {
    private VendingController owner;

    ServerAddressCallback(VendingController owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(String response) {
        LogUtils2.deleteLogFile();
        JSONObject reader = JsonUtils.parseJson(response);
        if (reader != null) {
            int port = JsonUtils.getInt(reader, "port");
            // A missing or non-positive port keeps the current value.
            if (port > 0) {
                this.owner.serverPort = port;
                Prefs.putInt("port", port);
            }

            String ip = JsonUtils.getString(reader, "ip");
            // A new IP is saved, access$4100 is called with 0, and access$2300 runs; a rejected IP
            // changes nothing.
            if (!VendingController.access$2200(this.owner, ip)) {
                this.owner.serverIp = ip;
                Prefs.putString("ip", ip);
                VendingController.access$4100(this.owner, 0);
                VendingController.access$2300(this.owner);
            }
        }

    }

    @Override
    public final void onError() {
        LogUtils2.deleteLogFile();
    }
}
