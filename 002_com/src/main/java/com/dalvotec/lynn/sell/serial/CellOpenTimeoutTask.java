/*
 * Timer task that reports a cell open as failed when a control command stays active for five ticks
 * and the shared SerialOperation has recorded no reply. The failure goes to the cabinet listener
 * with code 16 when one is set, and then to the operation's onCellOpened with false.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.control.ControlCommandManager;

import java.util.TimerTask;

final class CellOpenTimeoutTask extends TimerTask {
    private SerialOperation operation;

    CellOpenTimeoutTask(SerialOperation op) {
        operation = op;
    }

    @Override
    public final void run() {
        ControlCommandManager.getInstance();
        // Inactive ticks reset the count to zero, so the failure below can fire only while a
        // command is active.
        if (ControlCommandManager.isActive()) {
            this.operation.openTimeoutTicks = this.operation.openTimeoutTicks + 1;
        } else {
            this.operation.openTimeoutTicks = 0;
        }
        // After five ticks without a reply the open is reported as failed
        if (this.operation.openTimeoutTicks >= 5 && !this.operation.openReplyReceived) {
            // The RuntimeSettings counts are the fallback row and cell, read before the reset; an
            // active command overrides them.
            int rowNo = RuntimeSettings.getSentCount();
            int cellNo = RuntimeSettings.getFailCount();
            RuntimeSettings.resetCounters();
            ControlCommandManager.getInstance();
            if (ControlCommandManager.isActive()) {
                rowNo = ControlCommandManager.getParamA();
                cellNo = ControlCommandManager.getParamB();
            }
            if (this.operation.aywCabinetListener != null) {
                this.operation.aywCabinetListener.onCellOpenFailCallback(rowNo, cellNo, 16);
            }
            this.operation.onCellOpened(rowNo, cellNo, false);
        }
    }
}
