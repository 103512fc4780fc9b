package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.DeviceState;

import java.util.TimerTask;

/**
 * Timeout for opening one cell; a larger slot number gets a longer wait.
 */
final class OpenCellTimeoutTask extends TimerTask {

    private SerialOperation operation;

    private final int slot;

    OpenCellTimeoutTask(SerialOperation serialOperation, int i) {
        this.operation = serialOperation;
        this.slot = i;
    }

    @Override // java.util.TimerTask
    public final void run() {
        this.operation.cellTimerTicks++;
        if (!DeviceState.getPaused()) {
            this.operation.stopOpenCellTimer();
        } else if (this.operation.cellTimerTicks * 200 - (this.slot * 100) >= 12000) {
            this.operation.stopOpenCellTimer();
            if (this.operation.cashHandler != null) {
                this.operation.cashHandler.clearInOperation();
            }
            if (this.operation.receiveDataListener != null && !this.operation.machineLocked) {
                // Sent before DeviceState.reset, so mode and state still describe the failed cell.
                this.operation.receiveDataListener.onOpenCellFailListener(DeviceState.getMode(), DeviceState.getState(), this.operation.dataReceived ? 16 : 18);
            }
            DeviceState.reset();
        }
    }
}
