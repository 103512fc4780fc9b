/*
 * Reads a MAC address as text from the sysfs address file of wlan0, falling back to eth0 when that
 * yields nothing, and returns it trimmed or as an empty string.
 */
package com.dalvotec.lynn.sell.util;

import java.io.File;
import java.io.FileInputStream;

public final class MacAddressUtil {

    //读取mac地址，先读wlan0，读不到再读eth0
    public static String readMacAddress() {

        String macSerial = null;
        try {
            File file = new File("sys/class/net/wlan0/address");

            if (file.exists()) {
                FileInputStream pp = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int byteCount;
                // One read of at most 8192 bytes is taken as the whole file.
                if ((byteCount = pp.read(buffer)) > 0) {

                    macSerial = new String(buffer, 0, byteCount, "utf-8");
                }
                pp.close();
            }
            //wlan0读不到时读取以太网mac
            if (macSerial == null || macSerial.length() == 0) {
                FileInputStream pp1 = new FileInputStream(
                        "sys/class/net/eth0/address");
                byte[] buffer = new byte[8192];
                int byteCount;
                if ((byteCount = pp1.read(buffer)) > 0) {
                    macSerial = new String(buffer, 0, byteCount, "utf-8");
                }
                pp1.close();
            }
            if (macSerial.length() == 0 || macSerial == null) {
                return "";
            }
            // trim() drops the trailing newline the sysfs file carries.
            return macSerial.trim();
        } catch (Exception e) {
        }
        // Reached after any exception, including the one thrown at the length check when neither
        // file gave text, so macSerial is usually null here and the empty string results.
        if (macSerial == null) {
            return "";
        }
        return macSerial.trim();
    }
}
