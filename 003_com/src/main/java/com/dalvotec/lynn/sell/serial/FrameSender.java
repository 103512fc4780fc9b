/*
 * Builds fixed 16-byte frames and writes them to an output stream from a repeating java.util.Timer
 * task. The task sends on every second tick: the oldest queued frame first, otherwise a sync
 * frame, a status page frame or the next polling frame, chosen from RuntimeSettings flags.
 * sendFrame resets the tick counter, notifies the listener and writes only when a stream is set
 * and the network is reported available. Every tick also adds the period to an elapsed-time
 * counter that advances static minute counters and saves them through PreferenceHelper. The
 * no-argument constructor leaves header, trailer and queue null and starts no timer.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.util.ByteUtil;
import com.dalvotec.lynn.sell.util.PreferenceHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrameSender {
    /**
     * Replaced as a pair by start and restartTimer and cleared by stopTimer, because a cancelled
     * Timer or TimerTask cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask timerTask;
    private OutputStream output;

    /**
     * May be null; every call site checks it first.
     */
    FrameListener listener;

    int period;
    /**
     * Ticks since the last send. The timer task sets it to 0 and then increments it, so a 50 ms
     * period gives one frame per 100 ms.
     */
    int idleTicks;

    private int retryCount;
    private int lostCount;
    private int pendingAcks;
    private byte statusFlag;

    private static String WORK_TIME_KEY = "machine_status_work_time";
    private static String BROKEN_NET_KEY = "machine_status_broken_net";
    private static String INTERNET_KEY = "machine_status_internet";
    private static String OUT_INTERNET_KEY = "machine_status_out_internet";
    private static String RESET_4G_KEY = "machine_status_reset_4g";
    private static String TIMES_KEY = "machine_status_tims";
    private static String CONN_2G_TIMES_KEY = "machine_conn_2g_times";

    /**
     * FIFO of frames waiting to go out. Other threads add through enqueue while the timer thread
     * reads index 0 and then removes it.
     */
    List queue;
    /**
     * Polling cursor together with frameIndex. With getAttempts() 2 and getPageSize() 3, the
     * frames go (0,0),(0,1),(0,2),(1,0)…(2,2), then back to (0,0).
     */
    int page;
    int elapsedMs;
    int reportIntervalMs;
    private int spareCount;
    private int netMode;
    int pollCounter;

    /**
     * Fields are set before start() runs, because start builds and queues sync frames that need
     * header, trailer and queue. For example, intervalMs 20 becomes a 50 ms period.
     */
    public FrameSender(OutputStream stream, int intervalMs) {
        period = 50;
        idleTicks = 1;
        page = 0;
        elapsedMs = 0;
        reportIntervalMs = 60000;
        // Two-byte markers copied into bytes 0–1 and 14–15 of every frame.
        header = new byte[]{(byte) 170, (byte) 85};
        trailer = new byte[]{(byte) 195, (byte) 60};
        queue = Collections.synchronizedList(new ArrayList<>());
        pollCounter = 0;
        frameIndex = 0;
        output = stream;
        period = intervalMs;
        // The timer period never drops below 50 ms
        if (period < 50) {
            period = 50;
        }
        start();
    }

    public FrameSender() {}

    int frameIndex;
    private byte[] header;
    private byte[] trailer;

    /**
     * Cancels any earlier timer first, so only one task runs. It then queues five sync frames
     * ahead of any polling. With a 50 ms period and the first run after one period, these go out
     * at about 150, 250, 350, 450 and 550 ms.
     */
    private void start() {
        stopTimer();
        idleTicks = 0;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public final void run() {
                // A frame goes out every second tick: queued frames first, otherwise a poll frame
                if (idleTicks >= 2) {
                    if (queue != null && queue.size() > 0) {
                        sendFrame((byte[]) queue.get(0));
                        queue.remove(0);
                    } else {
                        // Priority: pending upload or auto restart sends sync frames, then debug
                        // or light mode sends a status frame, and only otherwise does the
                        // page/index poll advance.
                        if (RuntimeSettings.isUploadPending() || RuntimeSettings.isAutoRestart()) {
                            sendFrame(buildSyncFrame(0));
                        } else if (RuntimeSettings.isDebugEnabled() || RuntimeSettings.isLightEnabled()) {
                            // The sent count goes in the page byte and the fail count in byte 10,
                            // with the index byte fixed at 255.
                            sendFrame(buildPageFrame(RuntimeSettings.getSentCount(), 255, RuntimeSettings.getFailCount()));
                        } else {
                            pollCounter++;
                            if (pollCounter > 0) {
                                if (frameIndex > RuntimeSettings.getAttempts()) {
                                    frameIndex = 0;
                                    page++;
                                    page = page >= RuntimeSettings.getPageSize() ? 0 : page;
                                }
                                sendFrame(buildPageFrame(page, frameIndex, 0));
                                frameIndex++;
                                pollCounter = 0;
                            }
                        }
                    }
                    idleTicks = 0;
                }

                idleTicks++;
                // Runs on every tick, whether or not a frame was sent, so elapsed time follows the
                // tick count rather than the sends.
                tickElapsed();
            }

        };
        timer.schedule(timerTask, period, period);

        for (int i = 0; i < 5; i++) {
            enqueue(buildSyncFrame(0));
        }
    }

    public final void enqueue(byte[] frame) {
        if (queue != null) {
            queue.add(frame);
        }
    }

    // Counts running minutes and persists the counters every 30 minutes
    private void tickElapsed() {
        // Time is counted as period per tick, not wall-clock time, so 60000 ms takes 1200 ticks at
        // 50 ms.
        elapsedMs += period;
        if (elapsedMs >= reportIntervalMs) {
            int i = getWorkTime() + 1;
            setWorkTime(i);
            // Channel 0 advances the internet counter and channel 1 the out-internet counter. Any
            // other value advances neither.
            if (RuntimeSettings.getSelectedChannel() == 0) {
                int i2 = getInternetTime() + 1;
                setInternetTime(i2);
            } else if (RuntimeSettings.getSelectedChannel() == 1) {
                int i3 = getOutInternetTime() + 1;
                setOutInternetTime(i3);
            }
            // Saves on every multiple of 30 work minutes, and onReport fires only then, on the
            // timer thread.
            if (getWorkTime() % 30 == 0) {
                PreferenceHelper.putInt(WORK_TIME_KEY, getWorkTime());
                PreferenceHelper.putInt(INTERNET_KEY, getInternetTime());
                PreferenceHelper.putInt(OUT_INTERNET_KEY, getOutInternetTime());
                if (listener != null) {
                    listener.onReport();
                }
            }
            // Subtracting keeps the remainder. At a 70 ms period, the first minute closes after
            // 858 ticks (60060 ms), leaving 60 ms toward the next.
            elapsedMs -= reportIntervalMs;
        }
    }

    /**
     * Rebuilds the same ticking task as start, but keeps the queue, page and frameIndex and queues
     * no sync frames.
     */
    final void restartTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        idleTicks = 0;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public final void run() {
                if (idleTicks >= 2) {
                    if (queue != null && queue.size() > 0) {
                        sendFrame((byte[]) queue.get(0));
                        queue.remove(0);
                    } else {
                        if (RuntimeSettings.isUploadPending() || RuntimeSettings.isAutoRestart()) {
                            sendFrame(buildSyncFrame(0));
                        } else if (RuntimeSettings.isDebugEnabled() || RuntimeSettings.isLightEnabled()) {
                            sendFrame(buildPageFrame(RuntimeSettings.getSentCount(), 255, RuntimeSettings.getFailCount()));
                        } else {
                            pollCounter++;
                            if (pollCounter > 0) {
                                if (frameIndex > RuntimeSettings.getAttempts()) {
                                    frameIndex = 0;
                                    page++;
                                    page = page >= RuntimeSettings.getPageSize() ? 0 : page;
                                }
                                sendFrame(buildPageFrame(page, frameIndex, 0));
                                frameIndex++;
                                pollCounter = 0;
                            }
                        }
                    }
                    idleTicks = 0;
                }

                idleTicks++;
                tickElapsed();
            }

        };
        timer.schedule(timerTask, period, period);
    }

    /**
     * idleTicks is reset so the next timer waits two ticks before its first send.
     */
    final void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        idleTicks = 0;
    }

    /**
     * Produces the same bytes as buildPageFrame(page, 0, 0), but writes them at once on the
     * caller's thread, bypassing the queue.
     */
    public final void sendStatus() {
        byte[] status = new byte[16];
        status[0] = header[0];
        status[1] = header[1];
        status[2] = (byte) 224;
        status[3] = (byte) page;
        status[4] = (byte) RuntimeSettings.getColumnCount();
        status[5] = (byte) RuntimeSettings.getSelectedChannel();
        status[8] = (byte) RuntimeSettings.getRowCount();
        // ByteUtil.checksum receives the whole array while bytes 13 to 15 are still zero, so the
        // trailer must be written after it.
        status[13] = ByteUtil.checksum(status);
        status[14] = trailer[0];
        status[15] = trailer[1];
        sendFrame(status);
    }

    // 16-byte frame: header, command, payload, checksum at 13, trailer
    final byte[] buildPageFrame(int page, int index, int failCount) {
        byte[] frame = new byte[16];
        frame[0] = header[0];
        frame[1] = header[1];
        // Byte 2 is 224 in page and status frames and 227 in sync frames.
        frame[2] = (byte) 224;
        frame[3] = (byte) page;
        frame[4] = (byte) RuntimeSettings.getColumnCount();
        frame[5] = (byte) RuntimeSettings.getSelectedChannel();
        frame[8] = (byte) RuntimeSettings.getRowCount();
        frame[10] = (byte) failCount;
        frame[11] = (byte) index;
        frame[13] = ByteUtil.checksum(frame);
        frame[14] = trailer[0];
        frame[15] = trailer[1];
        return frame;
    }

    /**
     * Index byte fixed at 255, as in the debug/light status frame.
     */
    private byte[] buildDataFrame(int page, int failCount) {
        return buildPageFrame(page, 255, failCount);
    }

    private byte[] buildFrameAt(int page, int index) {
        return buildPageFrame(page, index, 0);
    }

    /**
     * Only the header, byte 2, the page, byte 5 (set to 1), the checksum and the trailer are
     * non-zero.
     */
    final byte[] buildSyncFrame(int page) {
        byte[] frame = new byte[16];
        frame[0] = header[0];
        frame[1] = header[1];
        frame[2] = (byte) 227;
        frame[3] = (byte) page;
        frame[5] = (byte) 1;
        frame[13] = ByteUtil.checksum(frame);
        frame[14] = trailer[0];
        frame[15] = trailer[1];
        return frame;
    }

    /**
     * Any queued frame passed here has already left the queue for good, even when nothing is
     * written because the stream is null or the network is unavailable.
     */
    private void sendFrame(byte[] data) {
        try {
            // Reset even when nothing is written, which keeps the two-tick spacing.
            idleTicks = 0;
            if (output != null && RuntimeSettings.isNetworkAvailable()) {
                if (listener != null) {
                    // The listener sees the same array before it is written.
                    listener.onFrameSent(data);
                }
                output.write(data);
                output.flush();
            }
        } catch (IOException e) {
            // The IOException is printed and swallowed, so the timer keeps ticking and the next
            // frame is tried normally.
            e.printStackTrace();
        }
    }

    public final void setListener(FrameListener frameListener) {
        listener = frameListener;
    }

    /**
     * onFrameSent runs on the thread that sends, usually the timer thread; onReport runs only on
     * the timer thread.
     */
    public interface FrameListener {
        void onFrameSent(byte[] bytes);

        void onReport();
    }

    /**
     * The counters are static, so they are shared by all FrameSender instances. tickElapsed
     * advances only work, internet and out-internet time; the others change only through their
     * setters.
     */
    public static int getWorkTime() {
        return workTime;
    }

    public static void setWorkTime(int workTime) {
        FrameSender.workTime = workTime;
    }

    public static int getBrokenNetTime() {
        return brokenNetTime;
    }

    public static void setBrokenNetTime(int brokenNetTime) {
        FrameSender.brokenNetTime = brokenNetTime;
    }

    public static int getInternetTime() {
        return internetTime;
    }

    public static void setInternetTime(int internetTime) {
        FrameSender.internetTime = internetTime;
    }

    public static int getOutInternetTime() {
        return outInternetTime;
    }

    public static void setOutInternetTime(int outInternetTime) {
        FrameSender.outInternetTime = outInternetTime;
    }

    public static int getReset4gTime() {
        return reset4gTime;
    }

    public static void setReset4gTime(int reset4gTime) {
        FrameSender.reset4gTime = reset4gTime;
    }

    public static int getTimesCount() {
        return timesCount;
    }

    public static void setTimesCount(int timesCount) {
        FrameSender.timesCount = timesCount;
    }

    public static int getConn2gTimes() {
        return conn2gTimes;
    }

    public static void setConn2gTimes(int conn2gTimes) {
        FrameSender.conn2gTimes = conn2gTimes;
    }

    private static int workTime;
    private static int brokenNetTime;
    private static int internetTime;
    private static int outInternetTime;
    private static int reset4gTime;
    private static int timesCount;
    private static int conn2gTimes;
}
