/*
 * Callbacks that a SocketClient makes on its reader thread about its connection state and received
 * data.
 */
package com.dalvotec.lynn.sell.control;

public interface SocketListener {
    void onConnectFailed();

    void onConnected();

    void onDataReceived(byte[] data);

    void onDisconnected();
}
