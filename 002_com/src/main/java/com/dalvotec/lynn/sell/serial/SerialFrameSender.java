/*
 * Writes 16-byte frames to a serial output stream from a java.util.Timer that ticks every 100 ms
 * and acts on every second tick. Each action sends the oldest queued frame if there is one.
 * Otherwise, while ControlCommandManager is active, it sends a 0xE0 frame built from that
 * manager's two parameters. Failing both, every third idle action sends a poll frame that walks
 * statusIndex and sequence through limits read from RuntimeState. The same ticks accumulate
 * class-wide minute counters, three of which are saved through PreferenceUtil and announced to the
 * listener whenever the work-time count reaches a multiple of 30.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.RuntimeState;
import com.dalvotec.lynn.sell.control.ControlCommandManager;
import com.dalvotec.lynn.sell.util.ChecksumUtil;
import com.dalvotec.lynn.sell.util.PreferenceUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SerialFrameSender {

    private OutputStream outputStream;
    /**
     * Read on the timer thread; while it is null, frames and status updates go unreported.
     */
    SerialListener listener;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Tick period in milliseconds, and also the amount each tick adds to elapsedMillis, so elapsed
     * time is counted in ticks rather than measured.
     */
    int interval;
    /**
     * Ticks since the last action or send; an action runs when it reaches 2, which at a 100 ms
     * period is one action every 200 ms.
     */
    int tickCount;

    private int pollCount;
    private int ackCount;
    private int sendCount;
    private byte lastCommand;

    /**
     * Frames start with 0xAA 0x55 and end with 0xC3 0x3C, copied into positions 0-1 and 14-15.
     */
    private byte[] headerBytes;
    private byte[] trailerBytes;

    /**
     * Synchronized because queueFrame is public while the timer thread takes frames from the head.
     */
    List pendingFrames;

    /**
     * Goes into byte 3 of poll frames; it advances each time sequence reaches
     * RuntimeState.getMaxRetryTimes and wraps to 0 at RuntimeState.getMaxRetries.
     */
    int statusIndex;
    private int cellCount;
    private int cellIndex;
    /**
     * Tick time gathered toward the next one-minute report.
     */
    int elapsedMillis;
    int reportIntervalMillis;

    /**
     * Preference keys; the timer saves the work-time, internet and out-internet counts under
     * workTimeKey, internetKey and outInternetKey.
     */
    private static String workTimeKey = "machine_status_work_time";
    private static String brokenNetKey = "machine_status_broken_net";
    private static String internetKey = "machine_status_internet";
    private static String outInternetKey = "machine_status_out_internet";
    private static String reset4gKey = "machine_status_reset_4g";
    private static String timesKey = "machine_status_tims";
    private static String conn2gTimesKey = "machine_conn_2g_times";

    /**
     * Static, so these are shared by every instance; the timer raises workTime each reported
     * minute and raises internet or outInternet by mode.
     */
    private static int workTime;
    private static int brokenNet;
    private static int internet;
    private static int outInternet;
    private static int reset4g;
    private static int times;
    private static int conn2gTimes;

    /**
     * Idle action slots since the last poll frame; a poll is sent on the third.
     */
    int retryCount;
    /**
     * Goes into byte 11 of the next poll frame; counts up from 0 and restarts once it reaches
     * RuntimeState.getMaxRetryTimes.
     */
    int sequence;

    public SerialFrameSender(OutputStream os, int slotCount) {
        this.interval = 50;
        this.tickCount = 1;
        this.headerBytes = new byte[]{-86, 85};
        this.trailerBytes = new byte[]{-61, 60};
        this.pendingFrames = Collections.synchronizedList(new ArrayList());
        this.statusIndex = 0;
        this.elapsedMillis = 0;
        this.reportIntervalMillis = 60000;
        this.retryCount = 0;
        this.sequence = 0;
        this.outputStream = os;
        // The 100 ms period replaces the 50 set above, and the check below keeps the period from
        // going under 50 ms.
        this.interval = 100;
        if (this.interval < 50) {
            this.interval = 50;
        }
        // Ticking starts at construction; Timer's thread is not a daemon, so stop must be called
        // to let it end.
        startTimers();
    }

    private void startTimers() {
        // This also zeroes tickCount, so the first action comes on the second tick, 200 ms after
        // scheduling at a 100 ms interval.
        stopTimers();
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                tickCount++;
                // Queued frames take priority over control frames and poll frames.
                if (tickCount >= 2) {
                    if (pendingFrames != null && pendingFrames.size() > 0) {
                        sendFrame((byte[]) pendingFrames.get(0));
                        // The head is removed whether or not it was written, since sendFrame drops
                        // frames while offline and swallows write errors.
                        pendingFrames.remove(0);
                    } else {
                        ControlCommandManager.getInstance();
                        // While a command is active, every action resends its frame: param A in
                        // byte 3, param B in byte 10 and 0xFF in byte 11.
                        if (ControlCommandManager.isActive()) {
                            ControlCommandManager.getInstance();
                            int row = ControlCommandManager.getParamA();
                            ControlCommandManager.getInstance();
                            sendFrame(buildAllCellsFrame(row, ControlCommandManager.getParamB()));
                        } else {
                            // When idle, only every third action sends a poll, so at 100 ms ticks
                            // a poll goes out every 600 ms.
                            retryCount++;
                            if (retryCount >= 3) {
                                // With getMaxRetryTimes 3 and getMaxRetries 2, the (statusIndex,
                                // sequence) pairs polled run (0,0) (0,1) (0,2) (1,0) (1,1) (1,2)
                                // (0,0).
                                if (sequence >= RuntimeState.getMaxRetryTimes()) {
                                    sequence = 0;
                                    statusIndex++;
                                    statusIndex = statusIndex >= RuntimeState.getMaxRetries() ? 0 : statusIndex;
                                }
                                sendFrame(buildCellFrame(statusIndex, sequence));
                                sequence++;
                                retryCount = 0;
                            }
                        }
                    }
                    // sendFrame also zeroes this; this reset covers the idle slots where no poll
                    // was sent.
                    tickCount = 0;
                }
                // Runs on every tick, not only on action ticks, so no interval is missed.
                reportElapsed();
            }

            private void reportElapsed() {
                // At 100 ms per tick, 600 ticks make one 60000 ms report.
                elapsedMillis += interval;
                if (elapsedMillis >= reportIntervalMillis) {
                    setWorkTime(getWorkTime() + 1);
                    // Mode 0 counts toward internet, mode 1 toward outInternet, and any other mode
                    // toward neither.
                    if (RuntimeState.getDefaultMode() == 0) {
                        setInternet(getInternet() + 1);
                    } else if (RuntimeState.getDefaultMode() == 1) {
                        setOutInternet(getOutInternet() + 1);
                    }
                    // Counts are saved and the listener is told only at work-time values 30, 60,
                    // 90 and so on; in between they live only in memory.
                    if (getWorkTime() % 30 == 0) {
                        PreferenceUtil.saveInt(workTimeKey, getWorkTime());
                        PreferenceUtil.saveInt(internetKey, getInternet());
                        PreferenceUtil.saveInt(outInternetKey, getOutInternet());
                        if (listener != null) {
                            listener.onStatusUpdated();
                        }
                    }
                    // Subtracting instead of zeroing keeps any excess if the interval does not
                    // divide 60000.
                    elapsedMillis -= reportIntervalMillis;
                }
            }
        };
        // Fixed-delay scheduling: the first run comes one interval from now, and each later run
        // one interval after the previous one.
        this.timer.schedule(this.timerTask, (long) this.interval, (long) this.interval);
        // Queues five identical start-up frames with command byte 0xE3, byte 3 zero and byte 5
        // one, the same content buildHeartbeatFrame produces; they go out first, one per action.
        int i = 0;
        while (i < 5) {
            byte[] status;
            int slot = 0;
            status = new byte[16];
            status[0] = this.headerBytes[0];
            status[1] = this.headerBytes[1];
            status[2] = -29;
            status[3] = (byte) slot;
            status[5] = (byte) 1;
            // The checksum is taken while bytes 13 to 15 are still zero, before the trailer is
            // written.
            status[13] = ChecksumUtil.computeChecksum(status);
            status[14] = this.trailerBytes[0];
            status[15] = this.trailerBytes[1];
            queueFrame(status);
            i++;
        }
    }

    /**
     * Appends to the tail, so frames go out in order, one per action; it does nothing when the
     * queue is null, as after the no-argument constructor.
     */
    public final void queueFrame(byte[] frame) {
        if (this.pendingFrames != null) {
            this.pendingFrames.add(frame);
        }
    }

    /**
     * Reschedules the same tick logic as startTimers but queues no start-up frames.
     */
    private void restartTimers() {
        stopTimers();
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                tickCount++;
                if (tickCount >= 2) {
                    if (pendingFrames != null && pendingFrames.size() > 0) {
                        sendFrame((byte[]) pendingFrames.get(0));
                        pendingFrames.remove(0);
                    } else {
                        ControlCommandManager.getInstance();
                        if (ControlCommandManager.isActive()) {
                            ControlCommandManager.getInstance();
                            int row = ControlCommandManager.getParamA();
                            ControlCommandManager.getInstance();
                            sendFrame(buildAllCellsFrame(row, ControlCommandManager.getParamB()));
                        } else {
                            retryCount++;
                            if (retryCount >= 3) {
                                if (sequence >= RuntimeState.getMaxRetryTimes()) {
                                    sequence = 0;
                                    statusIndex++;
                                    statusIndex = statusIndex >= RuntimeState.getMaxRetries() ? 0 : statusIndex;
                                }
                                sendFrame(buildCellFrame(statusIndex, sequence));
                                sequence++;
                                retryCount = 0;
                            }
                        }
                    }
                    tickCount = 0;
                }
                reportElapsed();
            }

            private void reportElapsed() {
                elapsedMillis += interval;
                if (elapsedMillis >= reportIntervalMillis) {
                    setWorkTime(getWorkTime() + 1);
                    if (RuntimeState.getDefaultMode() == 0) {
                        setInternet(getInternet() + 1);
                    } else if (RuntimeState.getDefaultMode() == 1) {
                        setOutInternet(getOutInternet() + 1);
                    }
                    if (getWorkTime() % 30 == 0) {
                        PreferenceUtil.saveInt(workTimeKey, getWorkTime());
                        PreferenceUtil.saveInt(internetKey, getInternet());
                        PreferenceUtil.saveInt(outInternetKey, getOutInternet());
                        if (listener != null) {
                            listener.onStatusUpdated();
                        }
                    }
                    elapsedMillis -= reportIntervalMillis;
                }
            }
        };
        this.timer.schedule(this.timerTask, (long) this.interval, (long) this.interval);
    }

    private void stopTimers() {
        // Each step is null-checked, so with no timer running this only zeroes tickCount.
        if (this.timerTask != null) {
            this.timerTask.cancel();
            this.timerTask = null;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.tickCount = 0;
    }

    // ==================== 主控查询 ====================
    public final void sendStatusFrame() {
        // Sent at once, bypassing the queue; because sendFrame zeroes tickCount, the timer's next
        // action is pushed back by up to two ticks.
        byte[] status = new byte[16];
        status[0] = this.headerBytes[0];
        status[1] = this.headerBytes[1];
        status[2] = -32;
        status[3] = (byte) statusIndex;
        // Bytes 4, 5 and 8 carry RuntimeState's maximum slots, default mode and maximum attempts,
        // each cut to its low 8 bits.
        status[4] = (byte) RuntimeState.getMaxSlots();
        status[5] = (byte) RuntimeState.getDefaultMode();
        status[8] = (byte) RuntimeState.getMaxAttempts();
        status[13] = ChecksumUtil.computeChecksum(status);
        status[14] = this.trailerBytes[0];
        status[15] = this.trailerBytes[1];
        sendFrame(status);
    }

    /**
     * Same layout as sendStatusFrame but with slotIndex in byte 3, resultCode in byte 10 and
     * cellIndex in byte 11; bytes 6, 7, 9 and 12 stay zero, and a value of 256 is written as 0.
     */
    final byte[] buildStatusFrame(int slotIndex, int cellIndex, int resultCode) {
        byte[] frame = new byte[16];
        frame[0] = this.headerBytes[0];
        frame[1] = this.headerBytes[1];
        frame[2] = -32;
        frame[3] = (byte) slotIndex;
        frame[4] = (byte) RuntimeState.getMaxSlots();
        frame[5] = (byte) RuntimeState.getDefaultMode();
        frame[8] = (byte) RuntimeState.getMaxAttempts();
        frame[10] = (byte) resultCode;
        frame[11] = (byte) cellIndex;
        frame[13] = ChecksumUtil.computeChecksum(frame);
        frame[14] = this.trailerBytes[0];
        frame[15] = this.trailerBytes[1];
        return frame;
    }

    /**
     * The first argument goes to byte 3 and the second to byte 10, with 0xFF in byte 11; for
     * example, (3, 7) gives bytes 3, 10 and 11 of 0x03, 0x07 and 0xFF.
     */
    private byte[] buildAllCellsFrame(int cellValue, int commandValue) {
        return buildStatusFrame(cellValue, 255, commandValue);
    }

    /**
     * The first argument goes to byte 3 and the second to byte 11, with byte 10 left at 0.
     */
    private byte[] buildCellFrame(int cellValue, int commandValue) {
        return buildStatusFrame(cellValue, commandValue, 0);
    }

    /**
     * Builds the same frame as the start-up frames queued by startTimers.
     */
    private byte[] buildHeartbeatFrame(int count) {
        byte[] frame = new byte[16];
        frame[0] = this.headerBytes[0];
        frame[1] = this.headerBytes[1];
        frame[2] = -29;
        frame[3] = 0;
        frame[5] = 1;
        frame[13] = ChecksumUtil.computeChecksum(frame);
        frame[14] = this.trailerBytes[0];
        frame[15] = this.trailerBytes[1];
        return frame;
    }

    private void sendFrame(byte[] frame) {
        try {
            // Zeroed first, so even a dropped frame delays the next timer action.
            this.tickCount = 0;
            // While offline or without a stream, the frame is dropped rather than requeued.
            if (this.outputStream == null || !RuntimeState.isOnline()) {
                return;
            }
            if (this.listener != null) {
                // The listener is told before the write, so it hears of the frame even if writing
                // throws.
                this.listener.onFrameSent(frame);
            }
            this.outputStream.write(frame);
            this.outputStream.flush();
        } catch (IOException e) {
            // Write errors are printed and swallowed, and the caller cannot see them.
            e.printStackTrace();
        }
    }

    public final void setListener(SerialListener l) {
        // The timer thread reads this on each send, so a listener set late misses the frames
        // already sent.
        this.listener = l;
    }

    /**
     * Frames still queued stay in pendingFrames.
     */
    public final void stop() {
        stopTimers();
    }

    /**
     * Leaves every field at its default: no stream, no timer and no queue.
     */
    public SerialFrameSender() {
    }

    public static int getWorkTime() {
        return workTime;
    }

    /**
     * Static, so this affects every instance, and the next report counts on from this value.
     */
    public static void setWorkTime(int workTime) {
        SerialFrameSender.workTime = workTime;
    }

    public static int getBrokenNet() {
        return brokenNet;
    }

    public static void setBrokenNet(int brokenNet) {
        SerialFrameSender.brokenNet = brokenNet;
    }

    public static int getInternet() {
        return internet;
    }

    public static void setInternet(int internet) {
        SerialFrameSender.internet = internet;
    }

    public static int getOutInternet() {
        return outInternet;
    }

    public static void setOutInternet(int outInternet) {
        SerialFrameSender.outInternet = outInternet;
    }

    public static int getReset4g() {
        return reset4g;
    }

    public static void setReset4g(int reset4g) {
        SerialFrameSender.reset4g = reset4g;
    }

    public static int getTimes() {
        return times;
    }

    public static void setTimes(int times) {
        SerialFrameSender.times = times;
    }

    public static int getConn2gTimes() {
        return conn2gTimes;
    }

    public static void setConn2gTimes(int conn2gTimes) {
        SerialFrameSender.conn2gTimes = conn2gTimes;
    }

    /**
     * Both callbacks run on the timer thread; onFrameSent also runs on any thread that calls
     * sendStatusFrame.
     */
    public interface SerialListener {
        void onFrameSent(byte[] frame);

        void onStatusUpdated();
    }

}
