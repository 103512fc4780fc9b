/*
 * Byte codes for one revision of the serial-port protocol: read and write command types, control
 * targets, read targets and status bytes. Values repeat across groups, for example 0x03 is both
 * READ_COMMAND and CONTROL_BACKGROUND_LIGHT_COMMAND, so one switch over all of them would not
 * compile.
 */
package com.ralnovo.standard.hardware.constant;

public class SerialPortConstantV3 {
  public static final byte READ_COMMAND = 0x03;
  public static final byte WRITE_COMMAND = 0x06;
  public static final byte CONTROL_LIGHT_COMMAND = 0x01;
  public static final byte CONTROL_DISINFECT_LIGHT_COMMAND = 0x02;
  public static final byte CONTROL_BACKGROUND_LIGHT_COMMAND = 0x03;
  public static final byte CONTROL_HEATING_COMMAND = 0x04;
  public static final byte CONTROL_DOOR_COMMAND = 0x05;
  public static final byte CHECK_HARDWARE_COMMAND = 0x00;
  public static final byte READ_DOOR_COMMAND = 0x01;
  public static final byte READ_GOODS_COMMAND = 0x02;
  public static final byte COMMAND_STATUS_ON = 0x01;
  public static final byte COMMAND_STATUS_OFF = 0x00;
  /**
   * The door bytes run opposite to COMMAND_STATUS: 0x00 is on and 0x01 is off.
   */
  public static final byte DOOR_STATUS_ON = 0x00;
  public static final byte DOOR_STATUS_OFF = 0x01;

  /**
   * Same byte as CONTROL_DOOR_COMMAND, paired with a stop, open or close sub-value.
   */
  public static final byte CONTROL_DOOR_COMMAND_V5 = 0X05;
  public static final byte CONTROL_DOOR_COMMAND_V5_STOP = 0X00;
  public static final byte CONTROL_DOOR_COMMAND_V5_OPEN = 0X01;
  public static final byte CONTROL_DOOR_COMMAND_V5_CLOSE = 0X02;

  public static final byte READ_GOODS_COMMAND_V5 = 0X03;
  public static final byte COMMAND_STATUS_TURN_OVER = 0X02;
}
