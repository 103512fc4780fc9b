package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.DeviceState;

import java.util.TimerTask;

/**
 * Cabinet open timeout; gives up after 12 ticks and reports code 16.
 */
final class CabinetOpenTimeoutTask extends TimerTask {

    private SerialOperation operation;

    CabinetOpenTimeoutTask(SerialOperation serialOperation) {
        this.operation = serialOperation;
    }

    @Override // java.util.TimerTask
    public final void run() {
        this.operation.rotateTicks++;
        if (!DeviceState.getPaused()) {
            // Stops the timer once the device is no longer paused, yet the tick check still runs
            // on this tick.
            this.operation.stopCabinetOpenTimer();
        }
        if (this.operation.rotateTicks >= 12) {
            this.operation.stopCabinetOpenTimer();
            if (this.operation.cashHandler != null) {
                this.operation.cashHandler.clearInOperation();
            }
            // Reset runs before the callback, so the reported mode and state are the values after
            // reset.
            DeviceState.reset();
            if (this.operation.receiveDataListener != null && !this.operation.machineLocked) {
                this.operation.receiveDataListener.onOpenCellFailListener(DeviceState.getMode(), DeviceState.getState(), 16);
                // The bath sequence goes on only when the failure is reported, so a locked machine
                // stops it here.
                if (this.operation.hasPendingBath()) {
                    this.operation.openCabinetBathCell(this.operation.bathBoxIndex);
                }
            }
        }
    }
}
