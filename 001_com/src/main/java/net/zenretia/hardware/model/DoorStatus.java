/*
 * Names three door states that callers can report or compare against, as plain enum constants.
 */
package net.zenretia.hardware.model;

public enum DoorStatus {
    // 表示门处于开状态
    DOOR_STATUS_OPENED,
    // 表示门处于关闭状态
    DOOR_STATUS_CLOSED,
    // 表示正在执行开关门操作
    DOOR_STATUS_EXECUTING
}
