/*
 * Byte codes for another protocol revision. Each light and the heating have their own separate
 * open and close codes, and all eleven values, 0x00 through 0x0a, are distinct.
 */
package com.ralnovo.standard.hardware.constant;

public class SerialPortConstantV6 {
  public static final byte READ_DOOR_COMMAND = 0x00;
  public static final byte OPEN_DOOR_COMMAND = 0x05;
  public static final byte OPEN_INDICATOR_LIGHT_COMMAND = 0x03;
  public static final byte CLOSE_INDICATOR_LIGHT_COMMAND = 0x04;
  public static final byte OPEN_LIGHT_COMMAND = 0x01;
  public static final byte CLOSE_LIGHT_COMMAND = 0x06;
  public static final byte OPEN_DISINFECT_LIGHT_COMMAND = 0x02;
  public static final byte CLOSE_DISINFECT_LIGHT_COMMAND = 0x07;
  public static final byte OPEN_HEATING_COMMAND = 0x08;
  public static final byte CLOSE_HEATING_COMMAND = 0x09;
  public static final byte CHANGE_BOARD_COUNT_COMMAND = 0x0a;
}
