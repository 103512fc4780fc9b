package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.util.Prefs;

import java.util.TimerTask;

final class SenderTimerTask extends TimerTask {
    private FrameSender sender;

    SenderTimerTask(FrameSender serialSender) {
        this.sender = serialSender;
    }

    /**
     * Each tick sends at most one frame, with queued frames first, then query, poll, and finally
     * slot scanning.
     */
    @Override
    public final void run() {
        // pendingTicks is 0 right after any write, so a frame goes out at most every other tick
        // after a direct write.
        if (this.sender.pendingTicks > 0) {
            if (this.sender.pendingFrames != null && this.sender.pendingFrames.size() > 0) {
                this.sender.writeFrame((byte[]) this.sender.pendingFrames.get(0));
                this.sender.pendingFrames.remove(0);
            } else if (DeviceState.getConnected() || DeviceState.getEnabled()) {
                this.sender.writeFrame(this.sender.buildQueryFrame(0));
            } else if (DeviceState.getPaused() || DeviceState.getDebug()) {
                this.sender.writeFrame(this.sender.buildPollFrame(DeviceState.getMode(), DeviceState.getState()));
            } else {
                this.sender.tickCounter++;
                // Slot scanning sends on every second eligible tick only.
                if (this.sender.tickCounter >= 2) {
                    // Slot numbers run from 0 to getMaxAttempts inclusive before moving to the
                    // next cabinet, which wraps to 0 at getSlotWidth.
                    if (this.sender.slotIndex > DeviceState.getMaxAttempts()) {
                        this.sender.slotIndex = 0;
                        this.sender.cabinetIndex++;
                        this.sender.cabinetIndex = this.sender.cabinetIndex >= DeviceState.getSlotWidth() ? 0 : this.sender.cabinetIndex;
                    }
                    this.sender.writeFrame(this.sender.buildSlotFrame(this.sender.cabinetIndex, this.sender.slotIndex));
                    this.sender.slotIndex++;
                    this.sender.tickCounter = 0;
                }
            }
            this.sender.pendingTicks = 0;
        }
        this.sender.pendingTicks++;
        // With a 50 ms period and a 60000 ms limit, one work minute is counted every 1200 ticks.
        this.sender.elapsedMs += this.sender.periodMs;
        if (this.sender.elapsedMs >= this.sender.periodLimitMs) {
            FrameSender.setWorkTime(FrameSender.getWorkTime() + 1);
            if (DeviceState.getBufferSize() == 0) {
                FrameSender.setInternet(FrameSender.getInternet() + 1);
            } else if (DeviceState.getBufferSize() == 1) {
                FrameSender.setOutInternet(FrameSender.getOutInternet() + 1);
            }
            // Counters are saved every 30 work units, i.e. about every 30 minutes with the default
            // limit.
            if (FrameSender.getWorkTime() % 30 == 0) {
                Prefs.putInt("machine_status_work_time", FrameSender.getWorkTime());
                Prefs.putInt("machine_status_internet", FrameSender.getInternet());
                Prefs.putInt("machine_status_out_internet", FrameSender.getOutInternet());
                if (this.sender.listener != null) {
                    this.sender.listener.onPeriodicUpdate();
                }
            }
            // Subtracting rather than zeroing keeps any overshoot for the next interval.
            this.sender.elapsedMs -= this.sender.periodLimitMs;
        }
    }

    private void recordTick() {
        this.sender.elapsedMs += this.sender.periodMs;
        if (this.sender.elapsedMs >= this.sender.periodLimitMs) {
            FrameSender.setWorkTime(FrameSender.getWorkTime() + 1);
            if (DeviceState.getBufferSize() == 0) {
                FrameSender.setInternet(FrameSender.getInternet() + 1);
            } else if (DeviceState.getBufferSize() == 1) {
                FrameSender.setOutInternet(FrameSender.getOutInternet() + 1);
            }
            if (FrameSender.getWorkTime() % 30 == 0) {
                Prefs.putInt("machine_status_work_time", FrameSender.getWorkTime());
                Prefs.putInt("machine_status_internet", FrameSender.getInternet());
                Prefs.putInt("machine_status_out_internet", FrameSender.getOutInternet());
                if (this.sender.listener != null) {
                    this.sender.listener.onPeriodicUpdate();
                }
            }
            this.sender.elapsedMs -= this.sender.periodLimitMs;
        }
    }
}
