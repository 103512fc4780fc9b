/*
 * Callback contract for the serial layer: each reply or error arrives with its
 * SerialPortRequestData, and onBoardChecked receives the list of board numbers once board checking
 * completes.
 */
package com.ralnovo.standard.hardware.service;

import com.ralnovo.standard.hardware.model.ErrorCode;
import com.ralnovo.standard.hardware.model.SerialPortRequestData;

import java.util.List;

/**
 * 串口接收数据监听器
 */
public interface OnSerialPortReceiveDataListener {

    void onSerialPortReceiveData(SerialPortRequestData serialPortRequestData);

    void onSerialPortError(SerialPortRequestData serialPortRequestData, ErrorCode errorCode);

    // 监听所有板子检测完毕
    void onBoardChecked(List<Integer> checkedBoardNoList);

}
