/*
 * Holds the byte codes used to build and read V3 board frames: read and write function codes, item
 * codes naming what to control or read, and status values. The same number recurs in different
 * roles; 0x01 is the light item, the door read item and the ON status. A value therefore only
 * means something once it is known which field it fills. Door status has the opposite polarity to
 * COMMAND_STATUS_ON/OFF: 0x00 means open.
 */
package net.zenretia.hardware.service;

public class SerialPortConstantV3 {
    /**
     * 查询命令
     */
    public static final byte READ_COMMAND = 0x03;

    /**
     * 控制命令
     */
    public static final byte WRITE_COMMAND = 0x06;

    /**
     * 控制灯
     */
    public static final byte CONTROL_LIGHT_COMMAND = 0x01;

    /**
     * 控制消毒灯
     */
    public static final byte CONTROL_DISINFECT_LIGHT_COMMAND = 0x02;

    /**
     * 控制背景灯
     */
    public static final byte CONTROL_BACKGROUND_LIGHT_COMMAND = 0x03;

    /**
     * 控制加热
     */
    public static final byte CONTROL_HEATING_COMMAND = 0x04;

    /**
     * 控制门
     */
    public static final byte CONTROL_DOOR_COMMAND = 0x05;

    /**
     * 检查控制板连接情况
     */
    public static final byte CHECK_HARDWARE_COMMAND = 0x00;

    /**
     * 检查门锁情况
     */
    public static final byte READ_DOOR_COMMAND = 0x01;

    /**
     * 检查货物情况
     */
    public static final byte READ_GOODS_COMMAND = 0x02;

    /**
     * 开启状态
     */
    public static final byte COMMAND_STATUS_ON = 0x01;

    /**
     * 关闭状态
     */
    public static final byte COMMAND_STATUS_OFF = 0x00;

    /**
     * 门锁开启状态
     */
    public static final byte DOOR_STATUS_ON = 0x00;

    /**
     * 门锁关闭状态
     */
    public static final byte DOOR_STATUS_OFF = 0x01;

    /**
     * 控制升降锁命令
     */
    public static final byte CONTROL_DOOR_COMMAND_V5 = 0x05;

    /**
     * 停止开门
     */
    public static final byte CONTROL_DOOR_COMMAND_V5_STOP = 0x00;

    /**
     * 开门
     */
    public static final byte CONTROL_DOOR_COMMAND_V5_OPEN = 0x01;

    /**
     * 关门
     */
    public static final byte CONTROL_DOOR_COMMAND_V5_CLOSE = 0x02;

    /**
     * 检测货物命令
     */
    public static final byte READ_GOODS_COMMAND_V5 = 0x03;

    /**
     * Value 0x02, beside COMMAND_STATUS_OFF (0x00) and COMMAND_STATUS_ON (0x01), and equal to
     * CONTROL_DOOR_COMMAND_V5_CLOSE.
     */
    public static final byte COMMAND_STATUS_TURN_OVER = 0x02;
}
