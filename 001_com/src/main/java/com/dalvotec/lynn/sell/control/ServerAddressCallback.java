/*
 * Handles the server-address reply. A positive "port" is stored on the controller and saved as
 * "port". A non-empty "ip" is stored, saved as "ip" and used at once to start the socket.
 */
package com.dalvotec.lynn.sell.control;

import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.FileLogger;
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
        FileLogger.deleteTbLog();
        JSONObject reader = JsonUtils.parseJson(response);
        if (reader != null) {
            int port = JsonUtils.getInt(reader, "port");
            // A port of 0 or below keeps the old one, but a valid IP is still applied, so the
            // socket connects on the previous port.
            if (port > 0) {
                this.owner.serverPort = port;
                Prefs.putInt("port", port);
            }

            String ip = JsonUtils.getString(reader, "ip");
            // A new IP is saved, restartCount is set to 0, and startSocket runs; a rejected IP
            // changes nothing.
            if (!VendingController.isEmpty(ip)) {
                this.owner.serverIp = ip;
                Prefs.putString("ip", ip);
                this.owner.restartCount = 0;
                this.owner.startSocket();
            }
        }

    }

    @Override
    public final void onError() {
        FileLogger.deleteTbLog();
    }
}
