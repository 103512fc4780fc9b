/*
 * Computes an 8-bit additive checksum over a byte frame and compares it with the byte stored third
 * from the end.
 */
package com.dalvotec.lynn.sell.util;

public final class ByteUtil {

    public static byte checksum(byte[] d) {
        if (d != null && d.length > 6) {
            int checksum = 0;
            // Sums unsigned bytes from index 2 to length-4: for length 10 that is indices 2 to 6,
            // and a sum of 300 returns (byte)44.
            for(int i=2; i<d.length-3; i++) {

                checksum += (d[i] & 0xFF);
            }
            return (byte) checksum;
        }
        return 0;
    }

    private static boolean verifyChecksum(byte[] d) {
        if (d != null && d.length >= 5) {
            byte checksum = d[d.length - 3];
            if (checksum == checksum(d)) {

                return true;
            }
        }
        return false;
    }
}
