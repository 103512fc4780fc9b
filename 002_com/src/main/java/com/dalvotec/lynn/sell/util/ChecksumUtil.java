/*
 * Computes a one-byte sum of unsigned bytes, skipping two leading and three trailing bytes, and
 * checks it against the byte third from the end.
 */
package com.dalvotec.lynn.sell.util;

/**
 * 校验帮助类
 *
 */
public final class ChecksumUtil {

    /**
     * 计算checksum
     */
    public static byte computeChecksum(byte[] data) {
        if (data != null && data.length > 6) {
            int checksum = 0;
            // Length 8 sums indices 2 to 4; only the low 8 bits survive, so a total of 300 becomes
            // 44.
            for (int i = 2; i < data.length - 3; i++) {
                checksum += data[i] & 0xFF;
            }
            return (byte) checksum;
        }
        return 0;
    }

    /**
     * 比较收到的checksum和计算后的值
     */
    private static boolean verifyChecksum(byte[] data) {
        if (data != null && data.length >= 5) {
            byte checksum = data[data.length - 3];
            byte realChecksum = computeChecksum(data);
            return checksum == realChecksum;
        }
        return false;
    }

}
