/*
 * Callbacks that hand over raw byte buffers received from or sent to a device.
 */
package com.dalvotec.lynn.sell.listener;

public interface OnFactoryMonitorListener {
    void onReceiveBuffer(byte[] buffer);

    void onSendBuffer(byte[] buffer);
}
