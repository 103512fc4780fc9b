/*
 * Lists three serial communication protocol versions as enum constants.
 */
package com.ralnovo.standard.hardware.model;

public enum SerialPortServiceVersion {

    // 第一版的串口通信协议
    VERSION_1,
    // 第二版的串口通信协议
    VERSION_2,
    // 第三版的串口通信协议
    VERSION_3,

}
