/*
 * Drives the TCP session lifecycle for the manager. A disconnect resets the connection, reconnects
 * and starts timing the outage; an error resets and schedules a retry. A successful connect clears
 * the poll, the retry timer and the counters, then uploads an identity message. Incoming bytes are
 * buffered in the manager's pendingData and split into JSON objects, which go to
 * handleServerMessage.
 */
package com.dalvotec.lynn.sell.connection;

import com.dalvotec.lynn.sell.util.JsonUtils;

import java.io.UnsupportedEncodingException;

final class SocketListener implements SocketClient.Listener {

    private DeviceManager manager;

    SocketListener(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDisconnected() {
        manager.resetConnection();
        manager.reconnect();
        // The outage is timed until the session is back; a long one is counted and resets 4G.
        manager.startPoll();
    }

    @Override
    public final void onData(byte[] data) {
        // A single zero byte carries no message and is ignored.
        if (data.length == 1 && data[0] == 0) {
            return;
        }
        try {
            manager.pendingData = manager.pendingData + new String(data, "UTF-8");
            // Bytes before an opening brace belong to no message and are dropped; objects that
            // came together are handled one after the other.
            int start = manager.pendingData.indexOf('{');
            // Example: pending {"a":1}{"b":2} splits into {"a":1} and {"b":2}. The first is
            // handled, and the second is fed back through onData. An incomplete object stays
            // buffered for the next chunk.
            String[] messages = (start < 0 ? "" : manager.pendingData.substring(start)).split("(?<=\\})\\s*(?=\\{)", 2);
            manager.pendingData = messages[0];
            if (JsonUtils.isJsonObjectString(manager.pendingData)) {
                manager.handleServerMessage(manager.pendingData);
                manager.pendingData = "";
            }
            if (messages.length > 1) {
                onData(messages[1].getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onConnected() {
        manager.cancelPoll();
        if (manager.retryListener != null) {
            manager.retryListener.onConnected(manager.reset4gCount);
        }
        manager.setFlagCount(0);
        manager.cancelRetryTimer();
        manager.setReconnectCount(0);

        if (!manager.isEmptyString(manager.uidData)) {
            // The uid upload takes precedence over the MAC upload, and both append a colon and the
            // current time in milliseconds.
            final String json = "{\"request\":\"/device/uiddata/upload\",\"uid_data\":\""
                    + manager.uidData + ":" + System.currentTimeMillis() + "\",\"device\":\"vending\"}";
            manager.sendData(json);
        } else if (!manager.isEmptyString(manager.statusText)) {
            final String json = "{\"request\":\"/device/mac/upload\",\"mac\":\""
                    + manager.statusText + ":" + System.currentTimeMillis() + "\"}";
            manager.sendData(json);
        }
    }

    @Override
    public final void onError() {
        System.out.println("connectTcp onConnFailListenr - ");
        manager.resetConnection();
        manager.scheduleRetry(180);
    }
}
