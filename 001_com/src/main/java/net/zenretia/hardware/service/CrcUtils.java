/*
 * Computes a Modbus-style CRC-16 (start 0xFFFF, reflected polynomial 0xA001) over the first length
 * bytes of a frame. It then splits the result into two bytes in the chosen order, ready to append
 * to a serial frame. Every method is static and keeps no state.
 */
package net.zenretia.hardware.service;

public class CrcUtils {

    /**
     * 计算CRC校验码并转换为2个字节返回
     *
     * @param sendData 串口发送的数据
     * @param length   串口数据有效长度
     * @param bigEnd   是否是大端字节存储
     * @return CRC校验码占2个字节
     */
    public static byte[] convertCrcToBytes(byte[] sendData, int length, boolean bigEnd) {
        int crc = calculateCrc(sendData, length);
        return convertIntToByte(crc, bigEnd);
    }

    /**
     * 把int类型转换为2个byte的byte数组
     *
     * @param value  要转换的值
     * @param bigEnd 是否是大端字节存储
     * @return 2个byte的byte数组
     */
    public static byte[] convertIntToByte(int value, boolean bigEnd) {
        // Expects value in 0..65535, the range calculateCrc returns. For 0xABCD, 43981/256 = 171
        // becomes byte -85 (0xAB) and 43981%256 = 205 becomes -51 (0xCD), so bigEnd gives
        // {0xAB,0xCD} and otherwise {0xCD,0xAB}.
        byte[] result = new byte[2];
        int index1 = bigEnd ? 0 : 1;
        int index2 = bigEnd ? 1 : 0;
        // 因为int过大转换成byte时候，不会抛异常，需要手动进行转换
        result[index1] = value / 256 > 127 ? (byte) (value / 256 - 256) : (byte) (value / 256);
        // 因为int过大转换成byte时候，不会抛异常，需要手动进行转换
        result[index2] = value % 256 > 127 ? (byte) (value % 256 - 256) : (byte) (value % 256);
        return result;
    }

    /**
     * 计算校验CRC
     */
    public static int calculateCrc(byte[] sd, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            // 兼容0x7F以上的数字在byte表示为负数问题
            int value = sd[i];
            if (value < 0) {
                value = value + 256;
            }
            // 按照Modbus_C代码实现
            crc = crc ^ value; // 异或运算
            for (int j = 0; j < 8; j++) {
                // 判断 crc 是否为奇数
                if (((crc & 1) > 0)) {
                    crc = crc >> 1;
                    crc = crc ^ 0xa001;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        return crc;
    }
}
