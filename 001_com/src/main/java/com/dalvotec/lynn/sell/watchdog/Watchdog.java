/*
 * Keeps a singleton's current watchdog value and pushes each new value to the /dev/tb_wdg device
 * node on a fresh thread. start initialises CrashHandler and sets 500; the speed helpers set 500,
 * 250, 125, 100 or 0.
 */
package com.dalvotec.lynn.sell.watchdog;

import android.content.Context;

import com.dalvotec.lynn.sell.crash.CrashHandler;

import java.io.File;
import java.io.FileOutputStream;

public final class Watchdog {
    private static Watchdog INSTANCE = new Watchdog();
    /**
     * Starts at 0, so stop() before any other setting writes nothing.
     */
    private int currentInterval = 0;
    private String label;
    private int code1;
    private int code2;
    private int code3;
    private int code4;
    private int code5;

    private static Watchdog getInstance() {
        return INSTANCE;
    }

    private void start(Context context) {
        CrashHandler.getInstance().init(context);
        setInterval(500);
    }

    /**
     * Forwards the flag to CrashHandler's crash handling when an instance exists.
     */
    private static  void setFeedEnabled(boolean enabled) {
        CrashHandler crashHandler = CrashHandler.getInstance();
        if (crashHandler != null) {
            crashHandler.setHandlingCrash(enabled);
        }
    }

    // Writes the value to the watchdog device node; false if it is missing or the write fails
    static boolean writeWatchdog(int value) {
        boolean result = false;
        File file = new File("/dev/tb_wdg");
        // Without the node nothing is written and false is returned.
        if (file.exists()) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                // The value goes out as decimal ASCII text, so 250 writes the bytes of "250".
                String sb = String.valueOf(value);
                fileOutputStream.write(sb.getBytes());
                fileOutputStream.flush();
                result = true;
            } catch (Exception ex) {
                result = false;
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    private void setInterval(int interval) {
        // Repeating the current value is a no-op; each change starts one thread that writes once,
        // and setInterval returns before that write happens.
        if (currentInterval != interval) {
            currentInterval = interval;
            WatchdogTask task = new WatchdogTask(this, interval);

            new Thread(task).start();
        }
    }

    private void slow() {
        setInterval(500);
    }

    private void normal() {
        setInterval(250);
    }

    private void fast() {
        setInterval(125);
    }

    private void faster() {
        setInterval(100);
    }

    private void stop() {
        setInterval(0);
    }
}
