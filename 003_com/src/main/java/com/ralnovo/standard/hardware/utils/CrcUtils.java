/*
 * Builds the two-byte CRC that ends each serial frame. calculateCrc runs CRC-16 with start value
 * 0xFFFF and the reflected polynomial 0xA001, the Modbus RTU variant, and convertIntToByte splits
 * a 16-bit value into a byte pair in either order.
 */
package com.ralnovo.standard.hardware.utils;

public class CrcUtils {
    public static byte[] convertCrcToBytes(byte[] sendData, int length, boolean isBig) {
        int crc = calculateCrc(sendData, length);
        return convertIntToByte(crc, isBig);
    }

    public static byte[] convertIntToByte(int value, boolean isBig) {
        byte[] result = new byte[2];
        // isBig picks the order: 0x1234 becomes {0x12, 0x34} when true and {0x34, 0x12} when
        // false.
        int index1 = isBig ? 0 : 1;
        int index2 = isBig ? 1 : 0;
        result[index1] = (byte) (value / 256 > 127 ? value / 256 - 256 : value / 256);  //高字节
        result[index2] = (byte) (value % 256 > 127 ? value % 256 - 256 : value % 256); //低字节
        return result;
    }

    public static int calculateCrc(byte[] sendData, int length) {
        //CRC的计算
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            int temp = sendData[i];
            // Java bytes are signed; adding 256 keeps values 0x80 to 0xFF from carrying sign bits
            // into the CRC register.
            temp = temp < 0 ? temp + 256 : temp;
            crc ^= temp;
            for (int j = 0; j < 8; j++) {
                if ((crc & 1) > 0) {
                    crc = (crc >> 1);
                    crc ^= 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc;
    }
}
