/*
 * Callbacks that a frame sender uses for sent frames and periodic ticks.
 */
package com.dalvotec.lynn.sell.serial;

public interface SenderListener {
    void onFrameSent(byte[] bArr);

    void onPeriodicUpdate();
}
