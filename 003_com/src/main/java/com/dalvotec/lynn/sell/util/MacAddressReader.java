/*
 * Reads the text of the wlan0 address file under sys/class/net, falls back to the eth0 file when
 * that gives nothing, and returns the result trimmed. Any exception is swallowed, and a null
 * result becomes "".
 */
package com.dalvotec.lynn.sell.util;

import java.io.File;
import java.io.FileInputStream;

final public class MacAddressReader {

    /**
     * 获取MAC地址
     */
    public static String readMacAddress() {
        String str = null;
        try {
            String filePath = "sys/class/net/wlan0/address";
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(filePath);
                // Reads once, up to 8192 bytes, and decodes them as UTF-8.
                byte[] buf = new byte[8192];
                int len = 0;
                if ((len = fis.read(buf)) > 0) {
                    str = new String(buf, 0, len, "utf-8");
                }
                fis.close();
            }
            if (str == null || str.length() == 0) {
                FileInputStream fis = new FileInputStream("sys/class/net/eth0/address");
                byte[] buf = new byte[8192];
                int len = 0;
                if ((len = fis.read(buf)) > 0) {
                    str = new String(buf, 0, len, "utf-8");
                }
                fis.close();
            }
            if (str.length() == 0 || str == null) {
                return "";
            }
        } catch (Exception e) {
        }
        if (str == null) {
            str = "";
        }
        // trim removes the trailing newline that sysfs files end with.
        return str.trim();
    }

}
