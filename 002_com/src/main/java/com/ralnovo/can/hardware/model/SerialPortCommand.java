package com.ralnovo.can.hardware.model;

/**
 * 串口返回命令
 */
public enum SerialPortCommand{
  /**
   * Order matters if ordinals are used; append new commands at the end.
   */
  COMMAND_CONTROL_DOOR,           //门任务
  COMMAND_CONTROL_LIGHT,          //格子灯任务
  COMMAND_CONTROL_DISINFECT_LIGHT,//消毒灯任务
  COMMAND_CONTROL_INDICATOR_LIGHT,//指示灯任务
  COMMAND_CONTROL_HEATING,        //加热任务
  COMMAND_CONTROL_COLD,           //制冷控制
  COMMAND_CONTROL_GOODS_EXITS     //货道存在状态
}
