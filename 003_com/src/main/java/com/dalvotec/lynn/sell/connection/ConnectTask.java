/*
 * Timer task: at ten or more counted reconnects it refetches the server IP instead of
 * reconnecting, then cancels the connect timer.
 */
package com.dalvotec.lynn.sell.connection;

import java.util.TimerTask;

final class ConnectTask extends TimerTask {

    private DeviceManager manager;

    ConnectTask(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (manager.reconnectCount >= 10) {
            manager.fetchServerIp();
        } else {
            manager.startConnection();
        }
        manager.cancelConnectTimer();
    }
}
