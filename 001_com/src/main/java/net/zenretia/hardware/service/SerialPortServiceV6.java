/*
 * Drives boards whose cells each occupy three consecutive registers, using 8-byte frames. A frame
 * is the address, 0x03 for a read or 0x06 for a write, a two-byte start register or action code, a
 * two-byte count or cell number, and a checksum. Construction sends a cell-count setting to every
 * configured board; each reply or timeout is counted, and once the count reaches the number of
 * boards the base checkHardware runs. checkBoard then reads all of a board's registers, and
 * parseCellStatus turns replies into door statuses and into boardNumberList. Boards are numbered
 * across the list in configuration order, so that order decides each cell's global number.
 */
package net.zenretia.hardware.service;

import java.util.ArrayList;
import java.util.List;

import com.ralnovo.standard.hardware.model.BoardInfo;
import net.zenretia.hardware.model.DoorStatus;

public class SerialPortServiceV6 extends SerialPortBaseService {

    private final String TAG = SerialPortServiceV6.class.getName();

    /**
     * Global numbers of cells whose reply carried a non-zero cell id, each held at most once and
     * handed out directly by getBoardNumberList.
     */
    private List<Integer> boardNumberList;

    /**
     * Counts cell-count replies and timeouts together; it is compared with the board list size to
     * decide when to start checkHardware.
     */
    private int setBoardCellCountCount;

    public SerialPortServiceV6(OnSerialPortReceiveDataListener onSerialPortReceiveDataListener, String serialPortName, int baudrate, List<BoardInfo> boardInfoList, boolean needCheckBoard) {
        super(onSerialPortReceiveDataListener, serialPortName, baudrate, boardInfoList, needCheckBoard);
        boardNumberList = new ArrayList<>();
        setBoardCellCountCount = 0;

        // Each board is sent its cell count in boardInfoList order before any status read; an
        // empty list sends nothing, so this path never reaches checkHardware.
        for (BoardInfo boardInfo : boardInfoList) {
            // Example: a board numbered 2 with 24 cells is sent action 0x0A with value 24, and the
            // request is tagged with 24 as its cell number.
            setCellCount(boardInfo.getBoardNo(), boardInfo.getCellCount());
        }
    }

    @Override
    public boolean checkBoardExist(int boardNo) {
        return true;
    }

    @Override
    protected int getSerialPortDelayTime() {
        return 30;
    }

    @Override
    protected int getSerialPortTimeoutTime() {
        return 300;
    }

    /**
     * Returns the live list, so callers see later additions and removals made by parseCellStatus.
     */
    @Override
    public List<Integer> getBoardNumberList() {
        return boardNumberList;
    }

    @Override
    protected void checkBoard(int boardNo) {
        BoardInfo boardInfo = new BoardInfo();
        boardInfo.setBoardNo(boardNo);

        List<BoardInfo> boardInfoList = getBoardInfoList();
        // The probe carries only the board number, so the lookup relies on BoardInfo.equals
        // matching it to the configured entry; a board not in the list gets no request.
        if (boardInfoList.contains(boardInfo)) {
            boardInfo = boardInfoList.get(boardInfoList.indexOf(boardInfo));
            // Reads every register from 0, three per cell, tagged as cell 1 so parsing starts at
            // the board's first cell; a board with 8 cells reads 24 registers.
            sendSerialPortData(boardNo, true, 0x01, 0x00, boardInfo.getCellCount() * 3,
                    SerialPortCommand.COMMAND_CHECK_HARDWARE);
        }
    }

    //给串口发送数据请求
    private SerialPortRequestData sendSerialPortData(int boardNo, boolean isRead, int cellNo, int command, int cellCount, SerialPortCommand serialPortCommand) {
        byte[] buffer = new byte[8];
        //板子从站ID
        buffer[0] = (byte) boardNo;
        buffer[1] = isRead ? (byte) 0x03 : (byte) 0x06;
        // For reads this value is the start register and for writes the action code;
        // convertIntToByte splits it into two bytes.
        byte[] commandBytes = convertIntToByte(command, true);
        buffer[2] = commandBytes[0];
        buffer[3] = commandBytes[1];
        byte[] cellCountBytes = convertIntToByte(cellCount, true);
        buffer[4] = cellCountBytes[0];
        buffer[5] = cellCountBytes[1];

        byte[] crcBytes = convertCrcToBytes(buffer, 6, false);
        buffer[6] = crcBytes[0];
        buffer[7] = crcBytes[1];
        return sendDataToSerialPort(buffer, boardNo, cellNo, serialPortCommand);
    }

    @Override
    public SerialPortRequestData readDoorStatus(int boardNo, int cellNo) {
        // Each cell spans three registers from 0, so cell 2 reads the 3 registers at 3.
        return sendSerialPortData(boardNo, true, cellNo, 3 * (cellNo - 1), 0x03, SerialPortCommand.COMMAND_READ_DOOR_STATUS);
    }

    @Override
    public SerialPortRequestData readAllDoorStatus(int boardNo, int cellNoBegin, int cellCount) {
        // Example: four cells from cell 3 start at register 6 and read 12 registers, so the reply
        // carries 24 data bytes.
        return sendSerialPortData(boardNo, true, cellNoBegin, 3 * (cellNoBegin - 1), 3 * cellCount, SerialPortCommand.COMMAND_READ_ALL_DOOR_STATUS);
    }

    @Override
    public SerialPortRequestData controlHeating(int boardNo, int cellNo, boolean open) {
        // Writes put the action code in the register field and the cell number in the count field;
        // heating uses 0x08 for on and 0x09 for off.
        SerialPortRequestData request = sendSerialPortData(boardNo, false, cellNo, open ? 0x08 : 0x09, cellNo,
                SerialPortCommand.COMMAND_CONTROL_HEATING);
        request.setOpen(open);
        return request;
    }

    @Override
    public SerialPortRequestData controlFrontDoor(int boardNo, int cellNo, boolean isOpen) {
        return sendSerialPortData(boardNo, false, cellNo, isOpen ? 0x05 : 0x05, cellNo, SerialPortCommand.COMMAND_CONTROL_DOOR);
    }

    @Override
    public SerialPortRequestData controlLight(int boardNo, int cellNo, boolean isOpen) {
        // Light uses 0x01 for on and 0x06 for off; disinfect and indicator follow the same pattern
        // with 0x02/0x07 and 0x03/0x04.
        SerialPortRequestData request = sendSerialPortData(boardNo, false, cellNo, isOpen ? 0x01 : 0x06, cellNo, SerialPortCommand.COMMAND_CONTROL_LIGHT);
        request.setOpen(isOpen);
        return request;
    }

    @Override
    public SerialPortRequestData controlDisinfectLight(int boardNo, int cellNo, boolean isOpen) {
        SerialPortRequestData request = sendSerialPortData(boardNo, false, cellNo, isOpen ? 0x02 : 0x07, cellNo, SerialPortCommand.COMMAND_CONTROL_DISINFECT_LIGHT);
        request.setOpen(isOpen);
        return request;
    }

    @Override
    public SerialPortRequestData controlIndicator(int boardNo, int cellNo, boolean isOpen) {
        SerialPortRequestData request = sendSerialPortData(boardNo, false, cellNo, isOpen ? 0x03 : 0x04, cellNo,
                SerialPortCommand.COMMAND_CONTROL_INDICATOR_LIGHT);
        request.setOpen(isOpen);
        return request;
    }

    /**
     * 设置板子货道数量
     *
     * @param boardNo   板子编号
     * @param cellCount 货道数量
     */
    private void setCellCount(int boardNo, int cellCount) {
        //货道ID传递为cellCount而非cellNo
        SerialPortRequestData requestData = sendSerialPortData(boardNo, false, cellCount, 0x0A, cellCount, SerialPortCommand.COMMAND_SET_BOARD_CELL_COUNT);
        StringBuffer stringBuffer = new StringBuffer();
        byte[] data = requestData.getSendData();
        for (int i = 0; i < data.length; i++) {
            stringBuffer.append(String.format("0x%02x", data[i]) + " ");
        }
    }


    @Override
    public void parseReceivedData(SerialPortRequestData request) {
        // Success is preset to true and only the read and check paths can clear it, so replies to
        // writes count as successful whatever they contain.
        request.setSuccess(true);
        switch (request.getCommand()) {
            case COMMAND_READ_DOOR_STATUS:
            case COMMAND_READ_ALL_DOOR_STATUS:
                parseCellStatus(request, false);
                break;
            case COMMAND_CHECK_HARDWARE:
                parseCellStatus(request, true);
                break;
            case COMMAND_SET_BOARD_CELL_COUNT:
                onSetBoardCellCountResult();
                break;
        }
    }

    private void onSetBoardCellCountResult() {
        // Example: with three boards, the third result, whether a reply or a timeout, starts
        // checkHardware.
        setBoardCellCountCount++;
        //串口板子全部设置货道数量完成
        if (setBoardCellCountCount >= getBoardInfoList().size()) {
            checkHardware();
        }
    }

    /**
     * A timeout counts like a reply, so one silent board does not keep checkHardware from running.
     */
    @Override
    protected void onSetCellCountCommandTimeout() {
        onSetBoardCellCountResult();
    }

    //解析查询到的货道状态
    private void parseCellStatus(SerialPortRequestData request, boolean isCheckCommand) {
        // Five bytes or fewer leave no data between the three-byte header and the two checksum
        // bytes.
        if (request.getReceiveDataLength() <= 5) {
            //返回数据过短，视为失败
            request.setSuccess(false);
            return;
        }

        //验证返回数据是否正确
        byte[] calculateCrcBytes = convertCrcToBytes(request.getReceiveData(), request.getReceiveDataLength() - 2, false);
        // The checksum is recomputed over everything except the last two bytes and must equal
        // those two bytes one by one.
        byte[] receiveCrcBytes = new byte[2];
        receiveCrcBytes[0] = request.getReceiveData()[request.getReceiveDataLength() - 2];
        receiveCrcBytes[1] = request.getReceiveData()[request.getReceiveDataLength() - 1];
        if (calculateCrcBytes[0] != receiveCrcBytes[0] || calculateCrcBytes[1] != receiveCrcBytes[1]) {
            request.setSuccess(false);
            return;
        }
        // Each failure returns before boardNumberList is touched, so a bad reply never removes
        // cells.
        if (!(request.getReceiveData()[1] == 0x03 || request.getReceiveData()[1] == 0x06)) {
            request.setSuccess(false);
            return;
        }

        request.setSuccess(true);
        //解析获取到的货道状态，没有查到数值为0
        int cellStatusDataLength = request.getReceiveDataLength() - 5;
        byte[] cellStatusBytes = new byte[cellStatusDataLength];
        for (int i = 0; i < cellStatusBytes.length; i++) {
            cellStatusBytes[i] = request.getReceiveData()[i + 3];
        }

        //返回的货道ID
        List<Integer> cellNoList = new ArrayList<>();
        //返回的舱门状态
        List<DoorStatus> doorStatusList = new ArrayList<>();
        // The reply starts at the request's first cell: a read from cell 3 begins at startIndex + 2.
        int index = request.getCellNo() - 1;

        // Each cell takes 6 bytes: the first two hold the cell id, where 0 means absent, the next
        // two hold the door value, where 0 means opened, and the last two are skipped.
        for (int i = 0; i < cellStatusDataLength; i += 6) {
            //计算货道编号
            int cellNo = calculateIntValue(cellStatusBytes, i, 2, false);
            cellNoList.add(cellNo);
            int value = calculateIntValue(cellStatusBytes, i + 2, 2, false);
            doorStatusList.add(value == 0 ? DoorStatus.DOOR_STATUS_OPENED : DoorStatus.DOOR_STATUS_CLOSED);
        }

        // startIndex is 1 plus the cell counts of the boards listed before this one; with boards
        // of 10 and 8 cells, the second board starts at 11, and a board not in the list gets 1
        // plus all counts.
        int startIndex = 1;
        List<BoardInfo> boardInfoList = getBoardInfoList();
        for (BoardInfo boardInfo : boardInfoList) {
            if (boardInfo.getBoardNo() == request.getBoardNo()) {
                break;
            }
            startIndex += boardInfo.getCellCount();
        }
        //根据返回的货道ID更新存在的货道列表
        for (int cellNo : cellNoList) {
            // The cast to Integer selects List.remove(Object), so the cell number is removed by
            // value and not as a position.
            if (cellNo == 0) {
                boardNumberList.remove((Integer) (startIndex + index));
            } else {
                if (!boardNumberList.contains(startIndex + index)) {
                    boardNumberList.add(startIndex + index);
                }
            }
            index++;
        }

        // Statuses stay in reply order, one per six-byte group, and the count is set to match.
        DoorStatus[] doorStatuses = new DoorStatus[doorStatusList.size()];
        for (int i = 0; i < doorStatusList.size(); i++) {
            doorStatuses[i] = doorStatusList.get(i);
        }
        request.setDoorStatusCount(doorStatuses.length);
        request.setDoorStatusList(doorStatuses);
    }
}
