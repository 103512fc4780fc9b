/*
 * A Runnable that passes its stored slot number to the static SerialOperation.writeWatchdog when
 * run, so a watchdog write can be handed to another thread or scheduler.
 */
package com.dalvotec.lynn.sell.serial;

final class OperationRunnable implements Runnable {

    private SerialOperation operation;

    private final int slot;

    OperationRunnable(SerialOperation serialOperation, int i) {
        this.operation = serialOperation;
        this.slot = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SerialOperation.writeWatchdog(this.slot);
    }
}
