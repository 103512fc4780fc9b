package com.dalvotec.lynn.sell.connection;

import java.util.TimerTask;

final class PollTask extends TimerTask {

    private DeviceManager manager;

    PollTask(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Runs per timer tick; the 120th tick without cancelPoll counts a broken network.
        manager.pollCount++;
        // Because the test is >=, a count that is already past 120 still triggers.
        if (manager.pollCount >= 120) {
            manager.cancelPoll();
            manager.checkBrokenNet();
        }
    }
}
