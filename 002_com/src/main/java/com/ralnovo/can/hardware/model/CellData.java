/*
 * Nests a package-private enum listing the serial-port control tasks: door, cell light,
 * disinfection light, indicator light and heating.
 */
package com.ralnovo.can.hardware.model;

public class CellData {

  enum SerialPortCommand{
    COMMAND_CONTROL_DOOR,           //门任务
    COMMAND_CONTROL_LIGHT,          //格子灯
    COMMAND_CONTROL_DISINFECT_LIGHT,//消毒灯
    COMMAND_CONTROL_INDICATOR_LIGHT,//指示灯
    COMMAND_CONTROL_HEATING,        //加热
  }
}
