/*
 * Builds 8-byte frames for boards that report one door status, sends them through the base service
 * and decodes replies. A frame is the address, 0x03 for a read or 0x06 for a write, a zero byte, a
 * function code, a zero byte and a one-byte value, then two checksum bytes over those six. Control
 * methods choose the function code (light 0x01, disinfect 0x02, indicator 0x03, heating 0x04, door
 * 0x05) and send 0x01 for on or 0x00 for off. cellNo is ignored and each request is tagged as cell
 * 1. Replies are judged by length, and only door reads are decoded.
 */
package net.zenretia.hardware.service;

import java.util.List;

import com.ralnovo.standard.hardware.model.BoardInfo;
import net.zenretia.hardware.model.DoorStatus;

/**
 * 串口通信版本3：
 * 舱门状态：0表示开，其他表示关
 * 发送指令的校验和从设备地址开始
 */
public class SerialPortServiceV3 extends SerialPortBaseService {

    //定义舱门操作延时
    private final int DOOR_COMMAND_DELAY = 5;

    //定义普通操作命令延时
    private final int NORMAL_COMMAND_DELAY = 5;

    public SerialPortServiceV3(OnSerialPortReceiveDataListener onSerialPortReceiveDataListener,
                               String serialPortName, int baudrate, List<BoardInfo> boardInfoList,
                               boolean needCheckBoard) {
        super(onSerialPortReceiveDataListener, serialPortName, baudrate, boardInfoList,
                needCheckBoard);
    }

    /**
     * Always true here and for V5, which inherits it; V3 replies count as complete at 7 bytes or
     * more in parseReceivedData.
     */
    @Override
    protected boolean needReportWhenReceivedMaxLength() {
        return true;
    }

    @Override
    protected int getSerialPortDelayTime() {
        // With no request in flight the normal delay applies; both constants are 5, so the result
        // is 5 in every case.
        if (currentRequestData == null) {
            return NORMAL_COMMAND_DELAY;
        }
        return currentRequestData.getCommand() == SerialPortCommand.COMMAND_CONTROL_DOOR ?
                DOOR_COMMAND_DELAY : NORMAL_COMMAND_DELAY;
    }

    /**
     * 给串口发送数据请求
     *
     * @param boardNo           板子编号
     * @param isRead            是否是读取状态
     * @param functionCode      功能代码
     * @param command           命令，具体查看协议
     * @param serialPortCommand 串口命令名称
     */
    protected SerialPortRequestData sendDataToSerialPort(int boardNo, boolean isRead, byte functionCode,
                                                         byte command, SerialPortCommand serialPortCommand) {
        // Example: controlLight(2, n, true) fills 02 06 00 01 00 01 before the checksum.
        byte[] buffer = new byte[8];
        buffer[0] = (byte) boardNo;
        buffer[1] = isRead ? (byte) 0x03 : (byte) 0x06;
        buffer[2] = (byte) 0x00;
        buffer[3] = functionCode;
        buffer[4] = (byte) 0x00;
        buffer[5] = command;

        // The checksum covers only the six bytes above and fills the last two slots in the order
        // convertCrcToBytes returns them.
        byte[] crcBytes = convertCrcToBytes(buffer, 6, false);
        buffer[6] = crcBytes[0];
        buffer[7] = crcBytes[1];
        // Every request from this class is recorded as cell 1, whatever cellNo the caller passed.
        return sendDataToSerialPort(buffer, boardNo, 1, serialPortCommand);
    }

    /**
     * 检测板子是否存在
     *
     * @param boardNo 板子编号
     */
    @Override
    protected void checkBoard(int boardNo) {
        // The presence probe is a read with function 0x00; parseReceivedData marks it successful
        // as soon as any reply of 7 or more bytes arrives.
        sendDataToSerialPort(boardNo, true, (byte) 0x00, (byte) 0x01, SerialPortCommand.COMMAND_CHECK_HARDWARE);
    }

    @Override
    public SerialPortRequestData readDoorStatus(int boardNo, int cellNo) {
        return sendDataToSerialPort(boardNo, true, (byte) 0x01, (byte) 0x01, SerialPortCommand.COMMAND_READ_DOOR_STATUS);
    }

    /**
     * Returns null for this board type, so callers must check for null before using the result.
     */
    @Override
    public SerialPortRequestData readAllDoorStatus(int boardNo, int cellNoBegin, int cellCount) {
        //串口版本3不支持读取所有货道
        return null;
    }

    @Override
    public SerialPortRequestData controlFrontDoor(int boardNo, int cellNo, boolean isOpen) {
        return sendDataToSerialPort(boardNo, false, (byte) 0x05, isOpen ? (byte) 0x01 : (byte) 0x00, SerialPortCommand.COMMAND_CONTROL_DOOR);
    }

    @Override
    public SerialPortRequestData controlLight(int boardNo, int cellNo, boolean isOpen) {
        SerialPortRequestData request = sendDataToSerialPort(boardNo, false, (byte) 0x01, isOpen ? (byte) 0x01 : (byte) 0x00, SerialPortCommand.COMMAND_CONTROL_LIGHT);
        // The requested on/off state is stored on the request so code handling the reply knows
        // what was asked for.
        request.setOpen(isOpen);
        return request;
    }

    @Override
    public SerialPortRequestData controlIndicator(int boardNo, int cellNo, boolean isOpen) {
        return sendDataToSerialPort(boardNo, false, (byte) 0x03, isOpen ? (byte) 0x01 : (byte) 0x00, SerialPortCommand.COMMAND_CONTROL_INDICATOR_LIGHT);
    }

    @Override
    public SerialPortRequestData controlDisinfectLight(int boardNo, int cellNo, boolean isOpen) {
        SerialPortRequestData request = sendDataToSerialPort(boardNo, false, (byte) 0x02, isOpen ? (byte) 0x01 : (byte) 0x00, SerialPortCommand.COMMAND_CONTROL_DISINFECT_LIGHT);
        request.setOpen(isOpen);
        return request;
    }

    @Override
    public void parseReceivedData(SerialPortRequestData request) {
        // The length test is on the receive array itself; a null request or a shorter array leaves
        // success as it was.
        if (request != null && request.getReceiveData().length >= 7) {
            //串口版本3判断是否执行成功，主要靠返回数据包长度
            request.setSuccess(true);
            // The command comes from currentRequestData, the request in flight in the base
            // service, not from the received request.
            request.setCommand(currentRequestData.getCommand());
            if (currentRequestData.getCommand() == SerialPortCommand.COMMAND_READ_DOOR_STATUS) {
                parseDoorStatus(request);
            }
        }
    }

    @Override
    public SerialPortRequestData controlHeating(int boardNo, int cellNo, boolean open) {
        return sendDataToSerialPort(boardNo, false, (byte) 0x04, open ? (byte) 0x01 : (byte) 0x00, SerialPortCommand.COMMAND_CONTROL_HEATING);
    }


    protected void parseDoorStatus(SerialPortRequestData request) {
        DoorStatus[] doorStatusList = new DoorStatus[1];

        // Example: a fifth reply byte of 0x00 gives opened, while 0x01 or 0xFF gives closed.
        doorStatusList[0] = request.getReceiveData()[4] == (byte) 0x00 ? DoorStatus.DOOR_STATUS_OPENED : DoorStatus.DOOR_STATUS_CLOSED;

        request.setDoorStatusList(doorStatusList);
        // A count of 1 matches the single slot; V5 keeps this shape when it overrides the
        // decoding.
        request.setDoorStatusCount(1);
    }
}
