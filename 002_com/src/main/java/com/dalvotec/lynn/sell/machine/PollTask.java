/*
 * Each timer tick adds one to the owner's communication count. At 120 ticks the task stops the
 * communication timer and has the owner check for a broken network.
 */
package com.dalvotec.lynn.sell.machine;

import java.util.TimerTask;

final class PollTask extends TimerTask {
    private VendingDeviceManager owner;

    PollTask(VendingDeviceManager instance) {
        this.owner = instance;
    }

    @Override
    public final void run() {
        this.owner.commCount++;
        if (this.owner.commCount >= 120) {
            this.owner.cancelCommTimer();
            this.owner.checkBrokenNet();
        }
    }
}
