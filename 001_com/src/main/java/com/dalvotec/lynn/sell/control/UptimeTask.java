package com.dalvotec.lynn.sell.control;

import java.util.TimerTask;

final class UptimeTask extends TimerTask {
    private VendingController owner;

    UptimeTask(VendingController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // After 120 ticks the timer cancels itself and checkBrokenNet runs once.
        this.owner.uidTimerCount++;
        if (this.owner.uidTimerCount >= 120) {
            this.owner.cancelUidTimer();
            this.owner.checkBrokenNet();
        }

    }
}
