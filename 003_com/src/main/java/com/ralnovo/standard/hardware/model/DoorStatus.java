/*
 * Door states, including a third value for while a command is executing.
 */
package com.ralnovo.standard.hardware.model;

/**
 * 格子门状态枚举
 */
public enum DoorStatus {
  DOOR_STATUS_OPENED,
  DOOR_STATUS_CLOSED,
  DOOR_STATUS_EXECUTING;
}
