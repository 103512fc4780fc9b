/*
 * Reuses the V3 frame format and reply handling but changes the door commands. Door reads send
 * value 0x02, and function 0x05 sends 0x02 to open, 0x01 to close and 0x00 to stop. Every board is
 * reported as present, and door status is decoded from two reply bytes with a third, executing
 * state.
 */
package net.zenretia.hardware.service;

import java.util.List;

import com.ralnovo.standard.hardware.model.BoardInfo;
import net.zenretia.hardware.model.DoorStatus;

public class SerialPortServiceV5 extends SerialPortServiceV3 {

    public SerialPortServiceV5(OnSerialPortReceiveDataListener onSerialPortReceiveDataListener, String serialPortName, int baudrate, List<BoardInfo> boardInfoList) {
        super(onSerialPortReceiveDataListener, serialPortName, baudrate, boardInfoList, true);
    }

    @Override
    public boolean checkBoardExist(int boardNo) {
        return true;
    }

    @Override
    public SerialPortRequestData readDoorStatus(int boardNo, int cellNo) {
        return sendDataToSerialPort(boardNo, true, (byte) 0x01, (byte) 0x02, SerialPortCommand.COMMAND_READ_DOOR_STATUS);
    }

    @Override
    public SerialPortRequestData controlFrontDoor(int boardNo, int cellNo, boolean isOpen) {
        return sendDataToSerialPort(boardNo, false, (byte) 0x05, isOpen ? (byte) 0x02 : (byte) 0x01, SerialPortCommand.COMMAND_CONTROL_DOOR);
    }

    /**
     * Sends the stop value and discards the request object, so callers cannot follow its reply.
     */
    public void stopTurnOverDoor(int boardNo, int cellNo) {
        //停止舱门
        sendDataToSerialPort(boardNo, false, (byte) 0x05, (byte) 0x00, SerialPortCommand.COMMAND_CONTROL_DOOR);
    }

    @Override
    protected void parseDoorStatus(SerialPortRequestData request) {
        DoorStatus[] doorStatusList = new DoorStatus[1];
        byte status1 = request.getReceiveData()[4];
        byte status2 = request.getReceiveData()[6];
        // Example: bytes 4 and 6 of 0x01/0x00 give opened and 0x00/0x01 give closed, while pairs
        // such as 0x00/0x00 give executing; the V3 check for at least 7 bytes makes index 6
        // readable.
        if (status1 == 0x01 && status2 == 0x00) {
            doorStatusList[0] = DoorStatus.DOOR_STATUS_OPENED;
        } else if (status1 == 0x00 && status2 == 0x01) {
            doorStatusList[0] = DoorStatus.DOOR_STATUS_CLOSED;
        } else {
            doorStatusList[0] = DoorStatus.DOOR_STATUS_EXECUTING;
        }

        request.setDoorStatusList(doorStatusList);
        request.setDoorStatusCount(1);
    }
}
