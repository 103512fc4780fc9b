/*
 * Runnable that writes its stored value once through Watchdog.writeWatchdog, ignoring the boolean
 * result, then ends.
 */
package com.dalvotec.lynn.sell.watchdog;

final class WatchdogTask implements Runnable {
    private final int interval;
    private Watchdog watchdog;

    WatchdogTask(Watchdog watchdog, int interval) {
        this.watchdog = watchdog;
        this.interval = interval;
    }

    @Override
    public final void run() {
        Watchdog.writeWatchdog(this.interval);
    }
}
