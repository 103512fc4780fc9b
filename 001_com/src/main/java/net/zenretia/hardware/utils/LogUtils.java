/*
 * Sends debug and error messages to Android's Log only while a shared static flag is on, and also
 * passes each message to an optional static listener.
 */
package net.zenretia.hardware.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Defaults to false, so nothing is logged or forwarded until a caller sets it to true.
     */
    public static boolean logEnabled = false;

    public static LogUtilsListener logUtilsListener;

    public interface LogUtilsListener {
        void onLog(String log);
    }

    public static void d(String TAG, String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
            // The listener gets only the message text, without the tag or the log level.
            if (logUtilsListener != null) logUtilsListener.onLog(msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (logEnabled) {
            Log.e(TAG, msg);
            if (logUtilsListener != null) logUtilsListener.onLog(msg);
        }
    }
}
