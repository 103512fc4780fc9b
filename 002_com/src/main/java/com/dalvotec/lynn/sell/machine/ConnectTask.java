/*
 * Timer task that resets the TCP connection once ten or more reconnect attempts have piled up,
 * otherwise tries one more reconnect, and cancels the owner's reconnect timer either way.
 */
package com.dalvotec.lynn.sell.machine;

import java.util.TimerTask;

final class ConnectTask extends TimerTask {
    private VendingDeviceManager owner;

    ConnectTask(VendingDeviceManager instance) {
        this.owner = instance;
    }

    @Override
    public final void run() {
        if (this.owner.reconnectAttempts >= 10) {
            this.owner.resetTcpConnection();
        } else {
            this.owner.reconnectTcp();
        }
        this.owner.cancelReconnectTimer();
    }
}
