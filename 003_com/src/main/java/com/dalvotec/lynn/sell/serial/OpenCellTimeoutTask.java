package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.RuntimeSettings;

import java.util.TimerTask;

/**
 * Watches a cell open started by SerialOperation by counting ticks in the shared cellTimerCount.
 * Once the open is judged timed out, it stops the cell timer, clears the reader's open flag,
 * reports failure to the receive-data listener and resets the send counters.
 */
final class OpenCellTimeoutTask extends TimerTask
{
    private int offset;
    private SerialOperation operation;

    OpenCellTimeoutTask(SerialOperation operation, int offset)
    {
        this.operation = operation;
        this.offset = offset;
    }

    public final void run()
    {
        this.operation.cellTimerCount = this.operation.cellTimerCount + 1;

        if (!RuntimeSettings.isDebugEnabled()) {
            this.operation.cancelCellTimer();
            return;
        }

        // 超时后通知开柜失败
        int elapsed = this.operation.cellTimerCount * 200 - this.offset * 100;
        // Each tick counts 200 and each offset step takes off 100, so with offset 4 the limit is
        // reached on tick 62 (12400 - 400 = 12000).
        if (elapsed >= 12000) {
            this.operation.cancelCellTimer();

            if (this.operation.reader != null) {
                this.operation.reader.clearOpenFlag();
            }

            if ((this.operation.receiveDataListener != null) && (!this.operation.machineLocked))
            {
                int reason = 18;
                // Reason 18 is reported when no data has come back, 16 when some has.
                if (this.operation.dataReceived) {
                    reason = 16;
                }

                this.operation.receiveDataListener.onOpenCellFailListener(RuntimeSettings.getSentCount(), RuntimeSettings.getFailCount(), reason);
            }

            RuntimeSettings.resetCounters();
        }
    }
}
