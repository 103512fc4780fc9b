/*
 * Listens to the owner's TCP socket. Incoming bytes collect in the owner's tcpBuffer until they
 * form a whole JSON object, which goes to parseTcpData. A disconnect or failure resets the
 * connection and starts the communication timer or a network check. A connect clears the retry
 * state and sends one identifying message.
 */
package com.dalvotec.lynn.sell.machine;

import com.dalvotec.lynn.sell.util.JsonUtils;

import java.io.UnsupportedEncodingException;

final class SocketCallback implements SocketClient.Listener {
    private VendingDeviceManager owner;

    SocketCallback(VendingDeviceManager instance) {
        this.owner = instance;
    }

    @Override
    public final void onDisconnected() {
        this.owner.resetTcpConnection();
        this.owner.startCommTimer();
    }

    @Override
    public final void onData(byte[] bytes) {
        // A lone zero byte is dropped before it reaches the buffer.
        if (bytes.length == 1 && bytes[0] == (byte) 0) {
            return;
        }
        try {
            VendingDeviceManager vendingDeviceManager = this.owner;
            vendingDeviceManager.tcpBuffer = new StringBuilder(String.valueOf(vendingDeviceManager.tcpBuffer)).append(new String(bytes, "UTF-8")).toString();
            // Bytes before an opening brace belong to no message and are dropped; objects that
            // came together are handled one after the other.
            int start = this.owner.tcpBuffer.indexOf('{');
            // The split cuts at the first "}" that is followed by optional whitespace and "{". For
            // example, {"a":1} {"b":2} gives {"a":1} and {"b":2}. The limit of 2 leaves any
            // further objects in the second part.
            String[] messages = (start < 0 ? "" : this.owner.tcpBuffer.substring(start)).split("(?<=\\})\\s*(?=\\{)", 2);
            this.owner.tcpBuffer = messages[0];
            // only hand over once the buffered data forms a complete JSON object
            if (JsonUtils.isJsonObject(this.owner.tcpBuffer)) {
                this.owner.parseTcpData(this.owner.tcpBuffer);
                // The buffer is cleared after handing over, so the next bytes start a new message;
                // an incomplete object instead stays buffered for the next call.
                this.owner.tcpBuffer = "";
            }
            if (messages.length > 1) {
                // The remainder is fed back through this method, so each object that follows it is
                // buffered and checked in the same way.
                onData(messages[1].getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure() {
        this.owner.resetTcpConnection();
        this.owner.startNetCheck(180);
    }

    @Override
    public final void onConnected() {
        this.owner.cancelCommTimer();
        if (this.owner.controlListener != null) {
            // The control listener gets reset4gCount on every successful connect.
            this.owner.controlListener.onReboot(this.owner.reset4gCount);
        }
        // Clears the retry state first (network check and reconnect count), then sends one
        // identifying message.
        this.owner.cancelNetCheck();
        this.owner.reconnectAttempts = 0;
        String message;
        // Uid data takes precedence: when it is present, only the uid message goes out and the MAC
        // message is skipped. Each message appends the current time in milliseconds after a colon.
        if (!this.owner.isEmpty(this.owner.uidData)) {
            message = "{\"request\":\"/device/uiddata/upload\",\"uid_data\":\"" + this.owner.uidData + ":" + System.currentTimeMillis() + "\",\"device\":\"vending\"}";
            this.owner.sendData2Tcp(message);
            return;
        }
        if (!this.owner.isEmpty(this.owner.mac)) {
            message = "{\"request\":\"/device/mac/upload\",\"mac\":\"" + this.owner.mac + ":" + System.currentTimeMillis() + "\"}";
            this.owner.sendData2Tcp(message);
        }
    }
}
