/*
 * Drives cell boards (doors, lights, heating, indicators) over the serial link using Modbus RTU
 * style frames. Reads fetch three registers per cell. Writes put a command code in the register
 * address field and the cell number in the value field. The constructor first sends a cell-count
 * write for every configured board; each reply or timeout is counted in onSetBoardCellCountResult,
 * and once that count reaches the board list size, checkHardware runs. Replies come back through
 * parseReceivedData, where status reads are CRC-checked and decoded into door states and into
 * boardNumberList.
 */
package com.ralnovo.standard.hardware.service;

import com.ralnovo.standard.hardware.model.BoardInfo;
import com.ralnovo.standard.hardware.model.DoorStatus;
import com.ralnovo.standard.hardware.model.SerialPortCommand;
import com.ralnovo.standard.hardware.model.SerialPortRequestData;

import java.util.ArrayList;
import java.util.List;

public class SerialPortServiceV6 extends SerialPortBaseService {
    private final String TAG = SerialPortServiceV6.class.getName();

    public SerialPortServiceV6(OnSerialPortReceiveDataListener onSerialPortReceiveDataListener, String serialPort,
                               int baudRate, List<BoardInfo> boardInfoList, boolean needCheckBoard){
        super(onSerialPortReceiveDataListener, serialPort, baudRate, boardInfoList, needCheckBoard);
        // Both fields are set after super() returns, so any list that checkBoard built during the
        // base constructor is replaced and the reply counter starts from zero before the
        // cell-count writes below.
        boardNumberList = new ArrayList<>();
        setBoardCellCountCount = 0;
        // One cell-count write per board, in list order; the matching replies or timeouts drive
        // the counter that later starts checkHardware.
        for (BoardInfo boardInfo : boardInfoList) {
            setCellCount(boardInfo.getBoardNo(), boardInfo.getCellCount());
        }
    }

    @Override
    public boolean checkBoardExist(int boardNo) {
        return true;
    }

    @Override
    protected int getSerialPortDelayTime() {
        return 50;
    }

    @Override
    protected int getSerialPortTimeoutTime() {
        return 1000;
    }

    /**
     * Global cell positions, numbered from 1 across all boards in list order, whose first status
     * register was last read as non-zero; filled by parseCellStatus.
     */
    private List<Integer> boardNumberList;

    @Override
    public List<Integer> getBoardNumberList() {
        return boardNumberList;
    }

    @Override
    protected void checkBoard(int board) {
        // The base constructor's first check comes here before this constructor has built the
        // list, and its reply is parsed on the reader thread, perhaps before the constructor goes on.
        if (boardNumberList == null) {
            boardNumberList = new ArrayList<>();
        }
        // Only the board number is set, so finding the configured entry relies on BoardInfo
        // equality for that number; a board not in the list gets no request.
        BoardInfo newBoardInfo = new BoardInfo();
        newBoardInfo.setBoardNo(board);
        List<BoardInfo> boardInfos = getBoardInfoList();
        if (boardInfos.contains(newBoardInfo)) {
            newBoardInfo = boardInfos.get(boardInfos.indexOf(newBoardInfo));
            // Reads the whole board: start address 0 and three registers per cell, so a 12-cell
            // board asks for 36; cell 1 is recorded so parsing numbers the reply from the board's
            // first cell.
            sendSerialPortData(board, true, 1, 0,
                    newBoardInfo.getCellCount() * 3, SerialPortCommand.COMMAND_CHECK_HARDWARE);
        }
    }


    /**
     * 公用的串口指令发送
     * @param boardNo   板子号码
     * @param isRead    读写指令
     * @param cellNo    单元号
     * @param command   指令
     * @param status    状态
     * @param serialPortCommand 指令类型说明
     * @return
     */
    private SerialPortRequestData sendSerialPortData(int boardNo, boolean isRead, int cellNo, int command, int status,
                                                     SerialPortCommand serialPortCommand) {
        // Eight-byte frame: address, function (0x03 read holding registers, 0x06 write single
        // register), two big-endian words, then the CRC of the first six bytes.
        byte[] sendData = new byte[8];
        sendData[0] = (byte) boardNo;                           //板子号码
        sendData[1] = (byte) (isRead ? 0x03 : 0x06);   //读写操作
        byte[] commandBytes = convertIntToByte(command, true);
        sendData[2] = commandBytes[0];
        sendData[3] = commandBytes[1];
        byte[] statusBytes = convertIntToByte(status, true);
        sendData[4] = statusBytes[0];
        sendData[5] = statusBytes[1];
        // isBig false yields the low CRC byte first, which is the order the two slots below
        // expect.
        byte[] crcBytes = convertCrcToBytes(sendData, 6, false);
        sendData[6] = crcBytes[0];  //CRC 低字节
        sendData[7] = crcBytes[1];  //CRC 高字节
        // The returned request keeps the command, board and cell, which parseReceivedData later
        // uses to pick its branch and number the cells.
        return sendDataToSerialPort(sendData,boardNo, cellNo, serialPortCommand);

    }




    /**
     * 读门的状态
     * @param boardNo   板子号
     * @param cellNo    获取的口号
     * @return
     */
    @Override
    public SerialPortRequestData readDoorStatus(int boardNo, int cellNo) {
        // Each cell spans three registers from address 0, e.g. cell 2 reads the three at address 3.
        return sendSerialPortData(boardNo, true, cellNo, (cellNo - 1) * 3, 3, SerialPortCommand.COMMAND_READ_DOOR_STATUS);
    }

    /**
     * 读单机所有门的状态
     * @param boardNo   板子号
     * @param startCellNo   需要获取状态的第一个口号
     * @param cellCount     需要获取状态的口的个数
     * @return
     */
    @Override
    public SerialPortRequestData readAllDoorStatus(int boardNo, int startCellNo, int cellCount) {
        // Start address and count both scale by three: start cell 4 with 2 cells reads 6 registers
        // from address 9.
        return sendSerialPortData(boardNo, true, startCellNo, (startCellNo - 1) * 3, cellCount * 3, SerialPortCommand.COMMAND_READ_ALL_DOOR_STATUS);
    }

    /**
     * 控制加热片上电（0x08）/断电（0x09）
     * @param boardNo   板子号
     * @param cellNo    需要控制的口号
     * @param isOpen    true - 上电，false - 断电
     * @return
     */
    @Override
    public SerialPortRequestData controlHeating(int boardNo, int cellNo, boolean isOpen) {
        // For writes the command code goes in the register address field and the cell number is
        // the written value, e.g. heating on for cell 5 writes 5 to register 0x08.
        SerialPortRequestData result = sendSerialPortData(
                boardNo, false, cellNo, isOpen ? 0x08 : 0x09, cellNo, SerialPortCommand.COMMAND_CONTROL_HEATING);
        // Records on the returned request which state was asked for.
        result.setOpen(isOpen);
        return result;
    }

    /**
     * 控制电锁开/关（0x05）
     * @param boardNo   板子号
     * @param cellNo    需要控制的口号
     * @param isOpen    开/关，两者发送的指令相同
     * @return
     */
    @Override
    public SerialPortRequestData controlFrontDoor(int boardNo, int cellNo, boolean isOpen) {
        return sendSerialPortData(boardNo, false, cellNo, isOpen ? 0x05 : 0x05, cellNo, SerialPortCommand.COMMAND_CONTROL_DOOR);
    }

    /**
     * 控制照明的灯开（0x01）/关（0x06）
     * @param boardNo   板子号
     * @param cellNo    需要控制的口号
     * @param isOpen    true - 开，false - 关
     * @return
     */
    @Override
    public SerialPortRequestData controlLight(int boardNo, int cellNo, boolean isOpen) {
        SerialPortRequestData result = sendSerialPortData(boardNo, false, cellNo, isOpen ? 0x01 : 0x06, cellNo,
                SerialPortCommand.COMMAND_CONTROL_LIGHT);
        result.setOpen(isOpen);
        return result;
    }

    /**
     * 控制紫外的灯开（0x02）/关（0x07）
     * @param boardNo   板子号
     * @param cellNo    需要控制的口号
     * @param isOpen    true - 开，false - 关
     * @return
     */
    @Override
    public SerialPortRequestData controlDisinfectLight(int boardNo, int cellNo, boolean isOpen) {
        SerialPortRequestData result = sendSerialPortData(boardNo, false, cellNo, isOpen ? 0x02 : 0x07, cellNo,
                SerialPortCommand.COMMAND_CONTROL_DISINFECT_LIGHT);
        result.setOpen(isOpen);
        return result;
    }

    /**
     * 控制指示灯开（0x03）/关（0x04）
     * @param boardNo   板子号
     * @param cellNo    需要指示的口号
     * @param isOpen    true - 开，false - 关
     * @return
     */
    @Override
    public SerialPortRequestData controlIndicator(int boardNo, int cellNo, boolean isOpen) {
        SerialPortRequestData result = sendSerialPortData(boardNo, false, cellNo, isOpen ? 0x03 : 0x04, cellNo,
                SerialPortCommand.COMMAND_CONTROL_INDICATOR_LIGHT);
        result.setOpen(isOpen);
        return result;
    }

    /**
     * 设置板子的口数（0x0A）
     * @param boardNo   板子号
     * @param cellCount 口数大小
     */
    private void setCellCount(int boardNo, int cellCount) {
        // The cell count is both the value written to register 0x0A and the cell number kept on
        // the request.
        SerialPortRequestData result = sendSerialPortData(
                boardNo, false, cellCount, 0x0A, cellCount, SerialPortCommand.COMMAND_SET_BOARD_CELL_COUNT);

        StringBuffer sb = new StringBuffer();
        byte[] data = result.getSendData();
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("0x%02x", data[i]) + " ");
        }
    }


    @Override
    public void parseReceivedData(SerialPortRequestData data) {
        // Marked successful first; commands not listed in the switch, such as the control writes,
        // keep that flag without their reply bytes being examined.
        data.setSuccess(true);
        switch (data.getCommand()) {
            case COMMAND_CHECK_HARDWARE:
                parseCellStatus(data, true);
                break;
            case COMMAND_READ_DOOR_STATUS:
            case COMMAND_READ_ALL_DOOR_STATUS:
                parseCellStatus(data, false);
                break;
            case COMMAND_SET_BOARD_CELL_COUNT:
                onSetBoardCellCountResult();
                break;
        }
    }

    /**
     * Counts cell-count writes answered or timed out since the constructor reset it.
     */
    private int setBoardCellCountCount;
    private void onSetBoardCellCountResult() {
        setBoardCellCountCount++;
        // With three boards the third result triggers checkHardware, and since the counter keeps
        // growing, any later result triggers it again.
        if (setBoardCellCountCount >= getBoardInfoList().size()) {
            checkHardware();
        }
    }
    @Override
    protected void onSetCellCountCommandTimeout() {
        // A timed-out cell-count write counts like a reply, so one silent board cannot hold back
        // checkHardware.
        onSetBoardCellCountResult();
    }

    /**
     * 解析板子返回的口状态数据
     * @param data  要解析的数据
     * @param isCheckHardware 是否为硬件检测的返回
     */
    private void parseCellStatus(SerialPortRequestData data, boolean isCheckHardware) {
        // A reply needs address, function, byte count and two CRC bytes before any data, so five
        // bytes or fewer carry no cells.
        if (data.getReceiveDataLength() <= 5) {
            data.setSuccess(false);
            return;
        }
        // The CRC is recomputed over everything before the last two bytes and compared low byte
        // first, matching how sendSerialPortData appends it.
        byte[] crcBytes = convertCrcToBytes(data.getReceiveData(), data.getReceiveDataLength() - 2, false);
        byte[] receiveCrcBytes = new byte[2];
        receiveCrcBytes[0] = data.getReceiveData()[data.getReceiveDataLength() - 2];
        receiveCrcBytes[1] = data.getReceiveData()[data.getReceiveDataLength() - 1];
        if (crcBytes[0] == receiveCrcBytes[0] && crcBytes[1] == receiveCrcBytes[1]) {
            if (data.getReceiveData()[1] == 0x03 || data.getReceiveData()[1] == 0x06) {
                data.setSuccess(true);
                // Data starts after address, function and byte count and stops before the CRC,
                // hence length minus 5; the byte count field itself is not read.
                int length = data.getReceiveDataLength() - 5;
                byte[] cellStatusBytes = new byte[length];
                for (int i = 0; i < length; i++) {
                    cellStatusBytes[i] = data.getReceiveData()[i + 3];
                }
                List<Integer> cells = new ArrayList<>();
                List<DoorStatus> doorStatusList = new ArrayList<>();
                // Each cell takes six bytes (three registers): the first word goes to cells, the
                // second gives the door state (0 opened, anything else closed), and the third is
                // skipped by the extra 2 in i += 4; 36 data bytes yield 6 cells.
                for (int i = 0; i < length; ) {
                    try {
                        int cellNo = calculateIntValue(cellStatusBytes, i, 2, false);
                        cells.add(cellNo);
                        i += 2;
                        int cellStatus = calculateIntValue(cellStatusBytes, i, 2, false);
                        doorStatusList.add(cellStatus == 0
                                ? DoorStatus.DOOR_STATUS_OPENED :
                                 DoorStatus.DOOR_STATUS_CLOSED);
                        i += 4;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // delta is the global number of this board's first cell: 1 plus the cell counts of
                // the boards listed before it, so boards of 12 and 8 cells give the second a delta
                // of 13; a board missing from the list gets 1 plus every count.
                int delta = 1;
                List<BoardInfo> boardInfos = getBoardInfoList();
                for (BoardInfo boardInfo : boardInfos) {
                    if (boardInfo.getBoardNo() == data.getBoardNo()) {
                        break;
                    }
                    delta += boardInfo.getCellCount();
                }
                // The reply starts at the request's first cell: a read from cell 3 begins at delta + 2.
                int i = data.getCellNo() - 1;
                for (int cellNo : cells) {
                    // A zero first word removes the global position and a non-zero one adds it
                    // once, so repeated reads leave no duplicates.
                    if (cellNo == 0) {
                        if (boardNumberList.contains(delta + i)) {
                            // The Integer cast selects remove(Object); an int argument would
                            // remove by index instead.
                            boardNumberList.remove((Integer) (delta + i));
                        }
                    } else if (!boardNumberList.contains(delta + i)) {
                        boardNumberList.add(delta + i);
                    }
                    i++;
                }
                DoorStatus[] doorStatusArray = new DoorStatus[doorStatusList.size()];
                for (int m = 0; m < doorStatusList.size(); m++) {
                    doorStatusArray[m] = doorStatusList.get(m);
                }
                // Door states are stored in reply order, starting at the request's first cell.
                data.setDoorStatusCount(doorStatusArray.length);
                data.setDoorStatusList(doorStatusArray);
            } else {
                data.setSuccess(false);
            }
        } else {
            data.setSuccess(false);
        }
    }

}
