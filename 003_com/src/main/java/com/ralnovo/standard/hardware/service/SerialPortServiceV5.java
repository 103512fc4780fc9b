/*
 * Adapts SerialPortServiceV3 to a board whose door command takes three values and whose
 * door-status read returns two flags. Detection always starts at construction. However,
 * checkBoardExist always answers true, so no board is reported missing at the end of a round, and
 * callers of it never see a board as offline.
 */
package com.ralnovo.standard.hardware.service;

import com.ralnovo.standard.hardware.model.BoardInfo;
import com.ralnovo.standard.hardware.model.DoorStatus;
import com.ralnovo.standard.hardware.model.SerialPortCommand;
import com.ralnovo.standard.hardware.model.SerialPortRequestData;

import java.util.List;

/**
 * V5串口板，门状态由两个状态位共同决定
 */
public class SerialPortServiceV5 extends SerialPortServiceV3{
    public SerialPortServiceV5(OnSerialPortReceiveDataListener onSerialPortReceiveDataListener,
                                  String serialPortPath, int baudRate, List<BoardInfo> boardInfoList) {
        super(onSerialPortReceiveDataListener, serialPortPath, baudRate, boardInfoList, true);
    }

    @Override
    public boolean checkBoardExist(int boardNo) {
        // 始终视为控制板在线
        return true;
    }

    @Override
    public SerialPortRequestData readDoorStatus(int boardNum, int switchNo) {
        // Requests two values starting at register 1 instead of one, and parseDoorStatus reads
        // them from bytes 4 and 6.
        return sendDataToSerialPort(boardNum, true, (byte)1, (byte)2,
                SerialPortCommand.COMMAND_READ_DOOR_STATUS);
    }

    @Override
    public SerialPortRequestData controlFrontDoor(int boardNum, int cellNo, boolean isOpen) {
        // Writes 2 to register 5 to open the door and 1 to close it. stopTurnOverDoor writes 0 to
        // the same register.
        return sendDataToSerialPort(boardNum, false, (byte) (5), (byte) (isOpen ? 2 : 1), SerialPortCommand.COMMAND_CONTROL_DOOR);
    }

    public void stopTurnOverDoor(int boardNum, int switchNo) {
        // The returned request is discarded, so the result of this write reaches code only through
        // the listener.
        sendDataToSerialPort(boardNum, false, (byte)(5), (byte)0, SerialPortCommand.COMMAND_CONTROL_DOOR);
    }

    @Override
    protected void parseDoorStatus(SerialPortRequestData serialPortRequestData) {
        DoorStatus[] doorSatuses = new DoorStatus[1];
        byte openStatus = serialPortRequestData.getReceiveData()[4];
        byte closeStatus = serialPortRequestData.getReceiveData()[6];
        // Only an opening flag of 1 with a closing flag of 0 reads as opened, and only the reverse
        // pair reads as closed. Any other pair, such as both 0 or both 1, becomes
        // DOOR_STATUS_EXECUTING.
        if (openStatus == 1 && closeStatus == 0) {
            doorSatuses[0] = DoorStatus.DOOR_STATUS_OPENED;
        } else if (openStatus == 0 && closeStatus == 1) {
            doorSatuses[0] = DoorStatus.DOOR_STATUS_CLOSED;
        } else {
            doorSatuses[0] = DoorStatus.DOOR_STATUS_EXECUTING;
        }
        serialPortRequestData.setDoorStatusList(doorSatuses);
        serialPortRequestData.setDoorStatusCount(1);
    }
}
