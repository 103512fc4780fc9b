/*
 * Writes and deletes plain-text log files at the root of external storage. The static block sets
 * up a buffer and a timestamp format, and logging starts disabled. appendCustomerLog appends to
 * CustomerLog.txt, creating the file if needed and starting it over once it grows past a size
 * limit. Both delete methods remove TBLog.txt.
 */
package com.dalvotec.lynn.sell.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public final class FileLogger {

    private static boolean logEnabled = false;
    private static StringBuffer logBuffer = null;
    private static SimpleDateFormat timestampFormat = null;

    static {
        logEnabled = false;
        logBuffer = new StringBuffer();
        // The pattern wraps each timestamp in square brackets and includes milliseconds.
        timestampFormat = new SimpleDateFormat("[yyyy-MM-dd hh:mm:ss.SSS]");
    }

    /**
     * Builds the path from the canonical external storage directory, deletes the file only if it
     * exists, and prints any exception instead of throwing it.
     */
    public static void deleteTbLog() {
        try {
            String sdcardPath = Environment.getExternalStorageDirectory().getCanonicalFile() + "/" + "TBLog" + ".txt";
            File file = new File(sdcardPath);

            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as deleteTbLog, but private.
     */
    private static void deleteTbLogFile() {
        try {
            String sdcardPath = Environment.getExternalStorageDirectory().getCanonicalFile() + "/" + "TBLog" + ".txt";
            File file = new File(sdcardPath);

            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initLog() {
    }

    /**
     * 追加写入CustomerLog.txt
     * @param logContent 日志内容
     */
    private static void appendCustomerLog(String logContent) {
        try {
            // Returns without writing when external storage is not mounted, so the text is
            // dropped.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            File sdDir = Environment.getExternalStorageDirectory();
            if (new File(sdDir.getCanonicalPath() + "/CustomerLog.txt").exists()) {
                File customerLog = new File(sdDir.getCanonicalPath() + "/CustomerLog.txt");
                //若日志文件超过限定大小，清空日志文件
                if (new FileInputStream(customerLog).available() > 1024 * 1024 * 10) {
                    // available() on a freshly opened stream is used as the file size. Past
                    // 10,485,760 bytes (10 × 1024 × 1024) the file is deleted and recreated empty,
                    // so this append starts a new log.
                    customerLog.delete();
                    customerLog.createNewFile();
                }
            } else {
                new File(sdDir.getCanonicalPath() + "/CustomerLog.txt").createNewFile();
            }
            // The true argument opens the file in append mode, so earlier entries are kept. The
            // text is written with the platform default charset.
            FileOutputStream fos = new FileOutputStream(sdDir.getCanonicalPath() + "/CustomerLog.txt", true);
            fos.write(logContent.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
