/*
 * Enumerates the kinds of command a serial-port request can carry; SerialPortRequestData stores
 * one and tests for the hardware-check and set-cell-count kinds.
 */
package com.ralnovo.standard.hardware.model;

public enum SerialPortCommand {

    // 查询硬件连接指令
    COMMAND_CHECK_HARDWARE,
    // 开门指令
    COMMAND_CONTROL_DOOR,
    // 开关灯指令
    COMMAND_CONTROL_LIGHT,
    // 开关消毒灯指令
    COMMAND_CONTROL_DISINFECT_LIGHT,
    // 控制指示灯指令
    COMMAND_CONTROL_INDICATOR_LIGHT,
    // 控制加热指令
    COMMAND_CONTROL_HEATING,
    // 查询门状态指令
    COMMAND_READ_DOOR_STATUS,
    // 查询所有门状态指令
    COMMAND_READ_ALL_DOOR_STATUS,
    // 设置板子上的格口数量指令
    COMMAND_SET_BOARD_CELL_COUNT,
    // 查询非正常打开状态下的格口指令
    COMMAND_CHECK_EXCEPTION_OPEN,
    // 查询非正常关闭状态下的格口指令
    COMMAND_CHECK_EXCEPTION_CLOSE,

}
