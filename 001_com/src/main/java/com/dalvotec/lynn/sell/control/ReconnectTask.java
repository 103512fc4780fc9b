package com.dalvotec.lynn.sell.control;

import java.util.TimerTask;

final class ReconnectTask extends TimerTask {
    private VendingController owner;

    ReconnectTask(VendingController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // After 10 or more restarts fetchIp runs instead of startSocket; the timer is
        // cancelled either way.
        if (this.owner.restartCount >= 10) {
            this.owner.fetchIp();
        } else {
            this.owner.startSocket();
        }

        this.owner.cancelTimer();
    }
}
