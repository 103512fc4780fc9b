package com.ralnovo.can.hardware.model;

/**
 * Constant order fixes ordinal values, so reordering changes any ordinal-based encoding.
 */
public enum CellLightColor {
  RED,          //红灯
  GREEN,        //绿灯
  BLUE,         //蓝灯
  CYAN,         //青灯
  CLOSE         //关灯
}
