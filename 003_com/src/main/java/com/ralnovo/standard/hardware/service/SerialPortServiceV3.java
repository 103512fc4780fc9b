/*
 * Speaks a Modbus RTU style protocol in which each operation is one eight-byte frame: board
 * address, function code 3 to read or 6 to write, a register number, a one-byte value or count,
 * and a CRC sent low byte first. Each public command picks a register and a value and hands the
 * frame to the base class queue. Replies come back through parseReceivedData, which marks the
 * request successful and decodes door status for door reads. The delay hook is overridden, and
 * oversized-reply reporting is switched on.
 */
package com.ralnovo.standard.hardware.service;

import com.ralnovo.standard.hardware.model.BoardInfo;
import com.ralnovo.standard.hardware.model.DoorStatus;
import com.ralnovo.standard.hardware.model.SerialPortCommand;
import com.ralnovo.standard.hardware.model.SerialPortRequestData;

import java.util.List;

public class SerialPortServiceV3 extends SerialPortBaseService {
    // 开关门操作的延迟
    private final int DOOR_COMMAND_DELAY = 5;

    // 其他指令的延迟
    private final int NORMAL_COMMAND_DELAY = 5;

    public SerialPortServiceV3(OnSerialPortReceiveDataListener onSerialPortReceiveDataListener,
                                  String serialPortPath, int baudRate, List<BoardInfo> boardInfoList,
                                  boolean checkBoard) {
        super(onSerialPortReceiveDataListener, serialPortPath, baudRate,
                boardInfoList, checkBoard);
    }

    @Override
    protected boolean needReportWhenReceivedMaxLength() {
        return true;
    }

    @Override
    protected int getSerialPortDelayTime() {
        // currentRequestData here is the request that just finished, and null falls back to the
        // normal delay. Both constants are 5, so every gap between commands is 5 ms instead of the
        // base class's 10 ms.
        if (currentRequestData == null) {
            return NORMAL_COMMAND_DELAY;
        }
        return currentRequestData.getCommand() == SerialPortCommand.COMMAND_CONTROL_DOOR
                ? DOOR_COMMAND_DELAY : NORMAL_COMMAND_DELAY;
    }

    /**
     * 组装指令并向串口发送数据
     *
     * @param boardNum          控制板编号
     * @param isRead            true读取, false写入
     * @param command           寄存器指令
     * @param status            开关状态
     * @param serialPortCommand 待发送指令类型
     */
    protected
    SerialPortRequestData sendDataToSerialPort(int boardNum, boolean isRead, byte command, byte status,
                                               SerialPortCommand serialPortCommand) {
        // The bytes are [board, 3 or 6, 0, register, 0, status, CRC low, CRC high]. For example,
        // board 2 writing 1 to register 5 gives 02 06 00 05 00 01, followed by the CRC of those
        // six bytes.
        byte[] buffer = new byte[]{(byte) boardNum, isRead ? (byte) 3 : (byte) 6,
                (byte) 0, (byte) command, (byte) 0, status, (byte) 0, (byte) 0, };
        // The CRC covers only the first six bytes, and its two bytes fill the last two slots.
        byte[] crc = convertCrcToBytes(buffer, 6, false);
        buffer[6] = crc[0];
        buffer[7] = crc[1];
        // Every request is recorded with cell 1, and no cell number appears in these frames.
        return sendDataToSerialPort(buffer, boardNum, 1, serialPortCommand);
    }

    @Override
    protected void checkBoard(int boardNo) {
        // Reads one value from register 0. A reply adds the board to the detected list, and a
        // timeout removes it.
        sendDataToSerialPort(boardNo, true, (byte) 0, (byte) 1, SerialPortCommand.COMMAND_CHECK_HARDWARE);
    }

    @Override
    public SerialPortRequestData readDoorStatus(int boardNum, int switchNo) {
        // Reads one value from register 1. When the line is busy, this request waits in readQueue
        // behind any control commands.
        return sendDataToSerialPort(boardNum, true, (byte) 1, (byte) 1, SerialPortCommand.COMMAND_READ_DOOR_STATUS);
    }

    @Override
    public SerialPortRequestData readAllDoorStatus(int boardNum, int offset, int count) {
        return null;
    }

    /**
     * 控制门的开关
     */
    @Override
    public SerialPortRequestData controlFrontDoor(int boardNum, int cellNo, boolean isOpen) {
        // Writes 1 to register 5 to open the door and 0 to close it.
        return sendDataToSerialPort(boardNum, false, (byte) 5, (byte) (isOpen ? 1 : 0),
                SerialPortCommand.COMMAND_CONTROL_DOOR);
    }

    /**
     * 控制灯的开关状态
     */
    @Override
    public SerialPortRequestData controlLight(int boardNum, int cellNo, boolean isOpen) {
        // Writes register 1, then records the requested state on the returned request with
        // setOpen.
        SerialPortRequestData serialPortRequestData = sendDataToSerialPort(boardNum, false, (byte) 1, (byte) (isOpen ? 1 : 0),
                SerialPortCommand.COMMAND_CONTROL_LIGHT);
        serialPortRequestData.setOpen(isOpen);
        return serialPortRequestData;
    }

    /**
     * 发送异常检测指令
     *
     * @param checkException true发送开启检测指令, false发送关闭检测指令.
     */
    public SerialPortRequestData checkException(int boardNum, int switchNo, boolean checkException) {
        // Writes the same register 1 as controlLight. Only the recorded command type, open or
        // close, tells the two apart.
        SerialPortRequestData serialPortRequestData = sendDataToSerialPort(boardNum, false, (byte) 1,
                (byte) (checkException ? 1 : 0),
                checkException ? SerialPortCommand.COMMAND_CHECK_EXCEPTION_OPEN : SerialPortCommand.COMMAND_CHECK_EXCEPTION_CLOSE);
        serialPortRequestData.setOpen(checkException);
        return serialPortRequestData;
    }

    /**
     * 控制指示灯
     */
    @Override
    public SerialPortRequestData controlIndicator(int cabinetNo, int switchOffset, boolean isOpen) {
        // Writes register 3. Disinfect light uses register 2 and heating uses register 4, each
        // with 1 for on and 0 for off.
        return sendDataToSerialPort(cabinetNo, false, (byte) 3, (byte) (isOpen ? 1 : 0),
                SerialPortCommand.COMMAND_CONTROL_INDICATOR_LIGHT);
    }

    /**
     * 控制消毒灯
     */
    @Override
    public SerialPortRequestData controlDisinfectLight(int boardNum, int cellNo, boolean isOpen) {
        SerialPortRequestData serialPortRequestData = sendDataToSerialPort(boardNum, false, (byte) 2, (byte) (isOpen ? 1 : 0),
                SerialPortCommand.COMMAND_CONTROL_DISINFECT_LIGHT);
        serialPortRequestData.setOpen(isOpen);
        return serialPortRequestData;
    }

    @Override
    public void parseReceivedData(SerialPortRequestData serialPortRequestData) {
        // A reply shorter than seven bytes is left unparsed and not marked successful, but the
        // base class still passes it to the listener.
        if (serialPortRequestData == null
                || serialPortRequestData.getReceiveData().length < 7)
            return;
        serialPortRequestData.setSuccess(true);
        // In the base flow the argument is currentRequestData itself, so copying the command
        // leaves it unchanged.
        serialPortRequestData.setCommand(currentRequestData.getCommand());
        if (currentRequestData.getCommand() == SerialPortCommand.COMMAND_READ_DOOR_STATUS) {
            parseDoorStatus(serialPortRequestData);
        }
    }

    @Override
    public SerialPortRequestData controlHeating(int boardNum, int cellNo, boolean isOpen) {
        return sendDataToSerialPort(boardNum, false, (byte) 4, (byte) (isOpen ? 1 : 0),
                SerialPortCommand.COMMAND_CONTROL_HEATING);
    }

    protected void parseDoorStatus(SerialPortRequestData serialPortRequestData) {
        // Byte 4 is read as the door state: 0 means opened and any other value means closed. The
        // seven-byte minimum checked earlier ensures this byte exists.
        byte status = serialPortRequestData.getReceiveData()[4];
        DoorStatus[] doorSatuses = new DoorStatus[]{status == 0 ? DoorStatus.DOOR_STATUS_OPENED : DoorStatus.DOOR_STATUS_CLOSED};
        serialPortRequestData.setDoorStatusList(doorSatuses);
        serialPortRequestData.setDoorStatusCount(1);
    }
}
