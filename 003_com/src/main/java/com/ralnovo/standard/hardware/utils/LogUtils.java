/*
 * Gates debug and error logging behind the static logEnabled switch, which is off by default. When
 * it is on, each message goes to the Android log and, if a listener is set, its text without the
 * tag goes to that listener.
 */
package com.ralnovo.standard.hardware.utils;

import android.util.Log;

public class LogUtils {
    public static boolean logEnabled = false;

    public static LogUtilsListener logUtilsListener;

    public static void d(String tag, String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
            if (logUtilsListener != null) {
                logUtilsListener.onLog(msg);
            }
        }
    }

    public static void e(String tag, String msg) {
        if(logEnabled){
            Log.e(tag,msg);
            if(logUtilsListener!=null){
                logUtilsListener.onLog(msg);
            }
        }
    }


    public interface LogUtilsListener  {
        void onLog(String msg);
    }
}
