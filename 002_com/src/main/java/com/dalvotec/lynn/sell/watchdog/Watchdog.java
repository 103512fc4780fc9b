package com.dalvotec.lynn.sell.watchdog;

import android.content.Context;

import com.dalvotec.lynn.sell.crash.CrashHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Singleton that drives the /dev/tb_wdg device; the feed delay is written from a background thread
 * so callers never block on device I/O.
 */
public final class Watchdog {

    private static Watchdog instance = new Watchdog();

    private int retryCount;
    private int retryLimit;
    private int errorCount;
    private String label;
    private int timeoutMs;
    private int lastCode;

    private int feedDelay;

    public Watchdog() {
        this.feedDelay = 0;
    }

    private static Watchdog getInstance() {
        return instance;
    }

    /**
     * Installs the crash handler before the first feed so later failures are caught.
     */
    private void initialize(Context context) {
        CrashHandler.getInstance().init(context);
        slowFeed();
    }

    private void slowFeed() {
        scheduleFeed(500);
    }

    private void mediumFeed() {
        scheduleFeed(250);
    }

    private void fastFeed() {
        scheduleFeed(125);
    }

    private void fasterFeed() {
        scheduleFeed(100);
    }

    /**
     * A delay of 0 goes through the same path; since feedDelay starts at 0, this writes nothing
     * until another rate was set first.
     */
    private void stopFeed() {
        scheduleFeed(0);
    }

    /**
     * Does nothing when the crash handler instance is null.
     */
    private static void setFeedEnabled(boolean enabled) {
        CrashHandler instance = CrashHandler.getInstance();
        if (instance != null) {
            instance.setSkipSerialClose(enabled);
        }
    }

    /**
     * Writes the delay as decimal text, e.g. 250 becomes the bytes "250". Returns false when the
     * device node is absent or the write throws.
     */
    private static boolean writeWatchdog(int delay) {
        File file = new File("/dev/tb_wdg");
        if (!file.exists()) {
            return false;
        }

        OutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(String.valueOf(delay).getBytes());
            fos.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Skips the write when the delay is unchanged, so repeated calls at the same rate open the
     * device only once. The field is set before the thread starts, so a failed write is not
     * retried for the same value.
     */
    private void scheduleFeed(final int delay) {
        if (feedDelay == delay) {
            return;
        }
        feedDelay = delay;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                Watchdog.writeWatchdog(delay);
            }
        }).start();
    }
}
