package net.zenretia.hardware.service;

/**
 * 串口命令枚举类
 */
public enum SerialPortCommand {
    /**
     * Any change to this order or these names affects the checks in SerialPortRequestData and in
     * the queue routing.
     */
    COMMAND_CHECK_HARDWARE,    // 检查控制板
    COMMAND_CONTROL_DOOR,    // 开门
    COMMAND_CONTROL_LIGHT,   // 主盖板灯开关
    COMMAND_CONTROL_DISINFECT_LIGHT,  // 控制消毒灯灯开关
    COMMAND_CONTROL_INDICATOR_LIGHT,  // 前端指示灯开关
    COMMAND_CONTROL_HEATING,  // 加热器加热开关
    COMMAND_READ_DOOR_STATUS,   // 读取单个格口门状态
    COMMAND_READ_ALL_DOOR_STATUS,   // 读取所有门状态
    COMMAND_SET_BOARD_CELL_COUNT    // 设置板卡格子数量
}
