package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.DeviceState;

import java.util.TimerTask;

/**
 * Counts ticks while a cell status request is pending and reports failure code 16 after 12.
 */
final class CellStatusTimeoutTask extends TimerTask {

    private SerialOperation operation;

    CellStatusTimeoutTask(SerialOperation serialOperation) {
        this.operation = serialOperation;
    }

    @Override // java.util.TimerTask
    public final void run() {
        this.operation.rotateTicks++;
        if (!DeviceState.getPaused()) {
            // Stops the timer once the device is no longer paused, but the tick check below still
            // runs this time.
            this.operation.stopCellStatusTimer();
        }
        if (this.operation.rotateTicks >= 12) {
            // The failure callback is held back while the machine is locked, yet cleanup still
            // runs.
            if (!this.operation.machineLocked && this.operation.awyCabinetListener != null) {
                this.operation.awyCabinetListener.onCellOpenFailCallback(DeviceState.getMode(), DeviceState.getState(), 16);
            }
            this.operation.stopCellStatusTimer();
            if (this.operation.cashHandler != null) {
                this.operation.cashHandler.clearInOperation();
            }
            DeviceState.reset();
        }
    }
}
