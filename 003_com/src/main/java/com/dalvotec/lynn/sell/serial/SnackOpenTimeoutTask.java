package com.dalvotec.lynn.sell.serial;

import com.ralnovo.can.hardware.HardwareControlService;
import com.dalvotec.lynn.sell.config.RuntimeSettings;

import java.util.TimerTask;

/**
 * Times a snack-cabinet open started by SerialOperation by counting ticks in the shared
 * rotateCount. On the twelfth tick, unless the machine is locked, it clears the reader's open
 * flag, resets the send counters and reports failure to the cabinet listener with reason 16, the
 * hardware event listener and the cell status listener, each given the counts read before the
 * reset.
 */
final class SnackOpenTimeoutTask extends TimerTask
{
    private SerialOperation operation;

    SnackOpenTimeoutTask(SerialOperation operation)
    {
        this.operation = operation;
    }

    public final void run()
    {
        this.operation.rotateCount = this.operation.rotateCount + 1;

        if (!RuntimeSettings.isDebugEnabled())
            this.operation.cancelSnackTimer();

        if (this.operation.rotateCount >= 12) {
            // While locked, the twelfth tick only stops the timer; the open flag and the counters
            // are left as they are.
            if (!this.operation.machineLocked) {
                int sentCount = RuntimeSettings.getSentCount();
                int failCount = RuntimeSettings.getFailCount();
                if (this.operation.reader != null) {
                    this.operation.reader.clearOpenFlag();
                }
                RuntimeSettings.resetCounters();
                if (this.operation.aywCabinetListener != null) {
                    this.operation.aywCabinetListener.onCellOpenFailCallback(sentCount, failCount, 16);
                }

                if (this.operation.hardwareEventListener != null) {
                    int cellNo = SerialOperation.getCellFromHardware(sentCount, failCount);
                    this.operation.hardwareEventListener.onCommandResult(cellNo, false, HardwareControlService.getInstance().getCellOpenMessage(cellNo));
                }

                if (this.operation.cellStatusListener != null) {
                    this.operation.cellStatusListener.onCellOpenFinish(sentCount, failCount, false);
                }
            }
            this.operation.cancelSnackTimer();
        }
    }
}
