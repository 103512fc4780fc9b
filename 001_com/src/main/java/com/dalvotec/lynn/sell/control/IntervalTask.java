/*
 * Timer task that counts ticks on the controller. Every limit ticks it resets the module, and it
 * cancels the retry timer once reset4gCount reaches 10.
 */
package com.dalvotec.lynn.sell.control;

import java.util.TimerTask;

final class IntervalTask extends TimerTask {
    private VendingController owner;
    private final int limit;

    IntervalTask(VendingController owner, int limit) {
        this.owner = owner;
        this.limit = limit;
    }

    @Override
    public final void run() {
        this.owner.retryCount++;
        // With a limit of 5, ticks 1 to 4 only count; tick 5 sets the count back to 0 and calls
        // resetModule.
        if (this.owner.retryCount >= this.limit) {
            this.owner.retryCount = 0;
            this.owner.resetModule();
        }

        if (this.owner.reset4gCount >= 10) {
            this.owner.cancelRetryTimer();
        }

    }
}
