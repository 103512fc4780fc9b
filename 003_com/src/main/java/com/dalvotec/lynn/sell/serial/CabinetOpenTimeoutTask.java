/*
 * Counts timer ticks for a cabinet open started by SerialOperation, sharing rotateCount,
 * machineLocked and the listeners with it. On the twelfth tick it stops the rotate timer, clears
 * the reader's open flag, gives the sent and fail counts to the receive-data listener with reason
 * 16 and, when bath cells exist, opens the cell at bathCellIndex again.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.RuntimeSettings;

import java.util.TimerTask;

final class CabinetOpenTimeoutTask extends TimerTask
{
    private SerialOperation operation;

    CabinetOpenTimeoutTask(SerialOperation operation)
    {
        this.operation = operation;
    }

    public final void run()
    {
        this.operation.rotateCount = this.operation.rotateCount + 1;

        // Outside debug mode the timer is cancelled on the first tick, but that tick still adds to
        // rotateCount and is checked against the limit below.
        if (!RuntimeSettings.isDebugEnabled())
            this.operation.cancelRotateTimer();

        if (this.operation.rotateCount >= 12) {
            SerialOperation target = this.operation;
            target.cancelRotateTimer();
            if (target.reader != null) {
                this.operation.reader.clearOpenFlag();
            }
            // The counts are read before resetCounters, which must clear the busy flag before the
            // next bath cell opens, or that open is refused.
            int sentCount = RuntimeSettings.getSentCount();
            int failCount = RuntimeSettings.getFailCount();
            RuntimeSettings.resetCounters();
            if ((this.operation.receiveDataListener != null) && (!this.operation.machineLocked)) {

                this.operation.receiveDataListener.onOpenCellFailListener(sentCount, failCount, 16);
                if (SerialOperation.hasBathCells())
                    this.operation.openCabinetBathCell(this.operation.bathCellIndex);
            }
        }
    }
}
