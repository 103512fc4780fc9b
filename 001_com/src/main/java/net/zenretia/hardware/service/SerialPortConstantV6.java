/*
 * Holds single-byte command codes for V6 boards, where each switchable item has separate on and
 * off codes rather than an item code plus a status byte. All eleven values are distinct and cover
 * 0x00 through 0x0A.
 */
package net.zenretia.hardware.service;

public class SerialPortConstantV6 {

    /**
     * 检查门锁情况
     */
    public static final byte READ_DOOR_COMMAND = 0x00;

    /**
     * 开启门锁
     */
    public static final byte OPEN_DOOR_COMMAND = 0x05;

    /**
     * 开启指示灯
     */
    public static final byte OPEN_INDICATOR_LIGHT_COMMAND = 0x03;

    /**
     * 关闭指示灯
     */
    public static final byte CLOSE_INDICATOR_LIGHT_COMMAND = 0x04;

    /**
     * 开启灯
     */
    public static final byte OPEN_LIGHT_COMMAND = 0x01;

    /**
     * 关闭灯
     */
    public static final byte CLOSE_LIGHT_COMMAND = 0x06;

    /**
     * 开启消毒灯
     */
    public static final byte OPEN_DISINFECT_LIGHT_COMMAND = 0x02;

    /**
     * 关闭消毒灯
     */
    public static final byte CLOSE_DISINFECT_LIGHT_COMMAND = 0x07;

    /**
     * 开启加热器
     */
    public static final byte OPEN_HEATING_COMMAND = 0x08;

    /**
     * 关闭加热器
     */
    public static final byte CLOSE_HEATING_COMMAND = 0x09;

    /**
     * Follows the heating pair as the highest code, 0x0A.
     */
    public static final byte CHANGE_BOARD_COUNT_COMMAND = 0x0A;
}
