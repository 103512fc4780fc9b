/*
 * Wraps android.util.Log with a timestamp and, when the static isPrintLog switch is on, also
 * buffers lines in a shared StringBuffer and appends them to CustomerLog.txt at the external
 * storage root. logToFile is the buffering entry: appendLog writes each line to Logcat, adds it to
 * the buffer, and once the buffer passes 512 characters flushes it to the file. The file is
 * recreated empty when it already holds more than 10 MB. setPrintLog(true) must be called before
 * anything reaches the file; log itself always writes to Logcat.
 */
package com.dalvotec.lynn.sell.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 对log的简单封装
 *
 */
public final class LogUtil {
    /**
     * Shared by every method; false by default, so file output stays off until setPrintLog(true).
     */
    private static boolean isPrintLog = false;  //log控制开关
    private static boolean loggable = true;
    /**
     * Holds lines not yet flushed to the file; static, so all tags share one buffer.
     */
    private static StringBuffer sb = new StringBuffer();

    private static final SimpleDateFormat formatter = new SimpleDateFormat(
            "[yyyy-MM-dd hh:mm:ss.SSS]");

    /**
     * 开关打开时输出log并缓存，超过512字符写入CustomerLog.txt
     */
    public static void logToFile(String tag, String msg) {
        if (isPrintLog) {
            appendLog(tag, msg);
        }
    }

    /**
     * log输出开关
     */
    public static void setPrintLog(boolean printLog) {
        isPrintLog = printLog;
    }

    public static void log(String tag, String msg) {

        // Logcat lines from this method carry the " logTBSDK ~ " marker after the timestamp.
        String slog = formatter.format(new Date()) + " logTBSDK ~ " + msg;
        Log.i(tag, slog);

        if (!isPrintLog) {
            appendLog(tag, msg);
        }
    }

    private static void deleteTbLog() {
        try {
            // TBLog.txt is deleted only while the switch is off.
            if (!isPrintLog) {
                File mFile = new File(
                        Environment.getExternalStorageDirectory()
                                .getCanonicalFile() + "/TBLog.txt");
                if (mFile.exists()) {
                    mFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void appendLog(String tag, String msg) {
        if (isPrintLog) {
            try {
                String slog = formatter.format(new Date()) + " ~ " + msg;
                Log.i(tag, slog);

                // Each buffered line is tag, " --- ", the timestamped message, then CRLF.
                sb.append(tag).append(" --- ").append(slog).append("\r\n");

                // Flush threshold: with 500 chars buffered, a 20-char line makes 520 > 512, so all
                // 520 chars go to the file in one write.
                if (sb != null && sb.length() > 512) {
                    String str = sb.toString();
                    try {
                        if (isPrintLog
                                && Environment.getExternalStorageState()
                                .equals(Environment.MEDIA_MOUNTED)) {
                            File mFile = Environment
                                    .getExternalStorageDirectory();
                            if (new File(mFile.getCanonicalPath()
                                    + "/CustomerLog.txt").exists()) {
                                File file = new File(mFile
                                        .getCanonicalPath()
                                        + "/CustomerLog.txt");
                                FileInputStream fis = new FileInputStream(
                                        file);
                                // A fresh stream's available() count stands in for the file's
                                // size.
                                int fileAvailable = fis.available();
                                // 超过10MB时重建文件
                                if (fileAvailable > 10 * 1024 * 1024) {
                                    file.delete();
                                    file.createNewFile();
                                }
                            } else {
                                new File(mFile.getCanonicalPath()
                                        + "/CustomerLog.txt").createNewFile();
                            }
                            // Opened in append mode, so earlier batches stay in the file.
                            FileOutputStream fos = new FileOutputStream(new File(mFile.getCanonicalPath()
                                    + "/CustomerLog.txt"), true);
                            fos.write(str.getBytes());
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The buffer is cleared even when storage is not mounted or the write failed,
                    // so that batch is dropped rather than retried.
                    sb.setLength(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写log日志到文件CustomerLog.txt
     */
    private static void writeCustomerLog(String message) {

        try {
            // Writes the given text straight to the file, unbuffered and with no timestamp, only
            // when the switch is on.
            if (!isPrintLog) return;


            String str = message;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {

                File mFile = Environment.getExternalStorageDirectory();
                if (new File(mFile.getCanonicalPath() + "/CustomerLog.txt").exists()
                ) {
                    File file = new File(mFile.getCanonicalPath()
                            + "/CustomerLog.txt");
                    FileInputStream fis = new FileInputStream(file);
                    int fileAvailable = fis.available();
                    if (fileAvailable > 10 * 1024 * 1024) {
                        file.delete();
                        file.createNewFile();
                    }
                } else {
                    new File(mFile.getCanonicalPath() + "/CustomerLog.txt").createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(new File(mFile.getCanonicalPath() + "/CustomerLog.txt"), true);
                fos.write(str.getBytes());
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
