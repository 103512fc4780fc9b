package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.util.Checksum;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds 16-byte frames with a fixed two-byte header and trailer and writes them to the serial
 * output on a timer.
 */
public class FrameSender {
    private static String KEY_WORK_TIME = "machine_status_work_time";
    private static String KEY_BROKEN_NET = "machine_status_broken_net";
    private static String KEY_INTERNET = "machine_status_internet";
    private static String KEY_OUT_INTERNET = "machine_status_out_internet";
    private static String KEY_RESET_4G = "machine_status_reset_4g";
    private static String KEY_TIMES = "machine_status_tims";
    private static String KEY_CONN_2G_TIMES = "machine_conn_2g_times";
    private OutputStream out;
    int periodMs;
    int pendingTicks;
    private byte[] header;
    private byte[] trailer;
    private Timer timer;
    private TimerTask timerTask;
    List pendingFrames;
    int cabinetIndex;
    int elapsedMs;
    int periodLimitMs;
    int tickCounter;
    int slotIndex;
    private int retryCount;
    private int sentCount;
    private int spareFlag;
    private byte flagByte;
    private int spareCount;
    private int spareIndex;
    SenderListener listener;
    private static int workTime = 0;
    private static int brokenNet = 0;
    private static int internet = 0;
    private static int outInternet = 0;
    private static int reset4g = 0;
    private static int tims = 0;
    private static int conn2gTimes = 0;

    /**
     * The send period is clamped to at least 50 ms, so a period of 0 or 20 becomes 50.
     */
    public FrameSender(OutputStream outputStream, int period) {
        this.periodMs = 50;
        this.pendingTicks = 1;
        this.header = new byte[]{-86, 85};
        this.trailer = new byte[]{-61, 60};
        this.pendingFrames = new ArrayList();
        this.cabinetIndex = 0;
        this.elapsedMs = 0;
        this.periodLimitMs = 60000;
        this.tickCounter = 0;
        this.slotIndex = 0;
        this.out = outputStream;
        this.periodMs = period;
        // A smaller period would let frames be written faster than the 50 ms floor allows.
        this.periodMs = this.periodMs < 50 ? 50 : this.periodMs;
        resetTimers();
    }

    /**
     * Replaces any running timer and queues five query frames for cabinet 0, sent ahead of regular
     * polling.
     */
    private void resetTimers() {
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.pendingTicks = 0;
        this.timer = new Timer();
        this.timerTask = new SenderTimerTask(this);
        // The first tick comes one period after scheduling, then every period.
        this.timer.schedule(this.timerTask, this.periodMs, this.periodMs);
        for (int i = 0; i < 5; i++) {
            queueFrame(buildQueryFrame(0));
        }
    }

    /**
     * Frames are sent in order, one per tick that finds pendingTicks above zero.
     */
    public final void queueFrame(byte[] bArr) {
        if (this.pendingFrames != null) {
            this.pendingFrames.add(bArr);
        }
    }

    /**
     * Same as resetTimers but queues nothing.
     */
    private void restartTimer() {
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.pendingTicks = 0;
        this.timer = new Timer();
        this.timerTask = new SenderTimerTask(this);
        this.timer.schedule(this.timerTask, this.periodMs, this.periodMs);
    }

    private void stopTimers() {
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.pendingTicks = 0;
    }

    /**
     * Sent at once rather than queued; layout matches buildCellFrame with slot and value left at
     * zero.
     */
    public final void sendStatusFrame() {
        byte[] bArr = new byte[16];
        bArr[0] = this.header[0];
        bArr[1] = this.header[1];
        bArr[2] = -32;
        bArr[3] = (byte) this.cabinetIndex;
        bArr[4] = (byte) DeviceState.getSlotHeight();
        bArr[5] = (byte) DeviceState.getBufferSize();
        bArr[8] = (byte) DeviceState.getRetryLimit();
        // The checksum is taken while bytes 13 to 15 are still zero, so it must be computed before
        // the trailer is written.
        bArr[13] = Checksum.checksum(bArr);
        bArr[14] = this.trailer[0];
        bArr[15] = this.trailer[1];
        writeFrame(bArr);
    }

    /**
     * Byte 3 is the current cabinetIndex field, not an argument.
     */
    final byte[] buildCellFrame(int slotNo, int value) {
        byte[] bArr = new byte[16];
        bArr[0] = this.header[0];
        bArr[1] = this.header[1];
        bArr[2] = -32;
        bArr[3] = (byte) this.cabinetIndex;
        bArr[4] = (byte) DeviceState.getSlotHeight();
        bArr[5] = (byte) DeviceState.getBufferSize();
        bArr[8] = (byte) DeviceState.getRetryLimit();
        bArr[9] = (byte) slotNo;
        bArr[10] = (byte) value;
        bArr[13] = Checksum.checksum(bArr);
        bArr[14] = this.trailer[0];
        bArr[15] = this.trailer[1];
        return bArr;
    }

    /**
     * The cabinetIndex argument is not used; slot 0xFF is sent with the given value.
     */
    byte[] buildPollFrame(int cabinetIndex, int value) {
        return buildCellFrame(0xFF, value);
    }

    /**
     * The cabinetIndex argument is not used; the frame carries the field cabinetIndex.
     */
    byte[] buildSlotFrame(int cabinetIndex, int slotNo) {
        return buildCellFrame(slotNo, 0);
    }

    final byte[] buildQueryFrame(int cabinetIndex) {
        byte[] bArr = new byte[16];
        bArr[0] = this.header[0];
        bArr[1] = this.header[1];
        bArr[2] = -29;
        bArr[3] = (byte) cabinetIndex;
        bArr[5] = 1;
        bArr[13] = Checksum.checksum(bArr);
        bArr[14] = this.trailer[0];
        bArr[15] = this.trailer[1];
        return bArr;
    }

    /**
     * pendingTicks is cleared even when nothing is written, so a timer tick right after a direct
     * write sends nothing.
     */
    void writeFrame(byte[] frame) {
        try {
            this.pendingTicks = 0;
            // Frames are dropped silently when there is no output stream or the device is not
            // active.
            if (this.out == null || !DeviceState.getActive()) {
                return;
            }
            if (this.listener != null) {
                // The listener sees the frame before it is written, including frames whose write
                // then fails.
                this.listener.onFrameSent(frame);
            }
            this.out.write(frame);
            this.out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setListener(SenderListener senderListener) {
        this.listener = senderListener;
    }

    public FrameSender() {
    }

    public static int getWorkTime() {
        return workTime;
    }

    public static void setWorkTime(int workTime) {
        FrameSender.workTime = workTime;
    }

    public static int getBrokenNet() {
        return brokenNet;
    }

    public static void setBrokenNet(int brokenNet) {
        FrameSender.brokenNet = brokenNet;
    }

    public static int getInternet() {
        return internet;
    }

    public static void setInternet(int internet) {
        FrameSender.internet = internet;
    }

    public static int getOutInternet() {
        return outInternet;
    }

    public static void setOutInternet(int outInternet) {
        FrameSender.outInternet = outInternet;
    }

    public static int getReset4g() {
        return reset4g;
    }

    public static void setReset4g(int reset4g) {
        FrameSender.reset4g = reset4g;
    }

    public static int getTims() {
        return tims;
    }

    public static void setTims(int tims) {
        FrameSender.tims = tims;
    }

    public static int getConn2gTimes() {
        return conn2gTimes;
    }

    public static void setConn2gTimes(int conn2gTimes) {
        FrameSender.conn2gTimes = conn2gTimes;
    }
}
