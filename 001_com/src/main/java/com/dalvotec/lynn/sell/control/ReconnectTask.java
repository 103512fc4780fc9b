package com.dalvotec.lynn.sell.control;

import java.util.TimerTask;

final class ReconnectTask extends TimerTask {
    private VendingController owner;

    ReconnectTask(VendingController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // After 10 or more restarts access$2400 runs instead of access$2300; the timer is
        // cancelled either way.
        if (this.owner.restartCount >= 10) {
            VendingController.access$2400(this.owner);
        } else {
            VendingController.access$2300(this.owner);
        }

        this.owner.cancelTimer();
    }
}
