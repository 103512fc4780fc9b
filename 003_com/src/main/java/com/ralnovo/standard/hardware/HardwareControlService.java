/*
 * Drives per-cell hardware (doors, lights, disinfect lights, indicators, heating) over one serial
 * port through a single shared instance. Cells are numbered globally from 1 across an ordered list
 * of boards. A start overload fixes the board layout, builds one CellStatus per cell and picks a
 * SerialPortService implementation by protocol version; public control calls then map a global
 * cell number to a board and on-board cell and hand it to that service. Replies return through one
 * listener: door-read replies update the shared status array, raise a closed event on an
 * open-to-closed change and issue the same read again, so reads keep cycling once the service
 * reports its board check. Failures are remembered by board, cell and command, and a later success
 * with the same key reports a recovery; Handlers pace the all-door sweep, the retry of failed door
 * reads and the self-test loop.
 */
package com.ralnovo.standard.hardware;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralnovo.standard.hardware.model.BoardCellNo;
import com.ralnovo.standard.hardware.model.BoardInfo;
import com.ralnovo.standard.hardware.model.CellStatus;
import com.ralnovo.standard.hardware.model.DoorStatus;
import com.ralnovo.standard.hardware.model.ErrorCode;
import com.ralnovo.standard.hardware.model.ErrorRecoverModel;
import com.ralnovo.standard.hardware.model.HardwareErrorCode;
import com.ralnovo.standard.hardware.model.HardwareErrorConstant;
import com.ralnovo.standard.hardware.model.HardwareTestResult;
import com.ralnovo.standard.hardware.model.HardwareTestStep;
import com.ralnovo.standard.hardware.model.SerialPortCommand;
import com.ralnovo.standard.hardware.model.SerialPortRequestData;
import com.ralnovo.standard.hardware.model.SerialPortServiceVersion;
import com.ralnovo.standard.hardware.service.OnSerialPortReceiveDataListener;
import com.ralnovo.standard.hardware.service.SerialPortService;
import com.ralnovo.standard.hardware.service.SerialPortServiceV3;
import com.ralnovo.standard.hardware.service.SerialPortServiceV5;
import com.ralnovo.standard.hardware.service.SerialPortServiceV6;
import com.ralnovo.standard.hardware.utils.AndroidUtils;
import com.ralnovo.standard.hardware.utils.LogUtils;
import com.ralnovo.standard.hardware.utils.SerialPortUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Single shared controller. Its private constructor builds the reply listener and three Handlers,
 * and a Handler made with no arguments binds to the creating thread's Looper, so the first
 * getInstance call must come from a thread that has one, and all handler work later runs on that
 * thread.
 */
public class HardwareControlService {

    private final String TAG = HardwareControlService.class.getName();

    private static HardwareControlService instance;

    /**
     * Creates the instance on the first call only; every later call returns that same object.
     */
    public static HardwareControlService getInstance() {
        if (instance == null) {
            instance = new HardwareControlService();
        }
        return instance;
    }

    /**
     * One entry per global cell, where index i holds cell number i + 1; filled by start and
     * updated from door-read replies.
     */
    private CellStatus[] cellStatuses;
    /**
     * Set once by a successful start; no method here sets it back to false, so every control call
     * returns -1 before start and start refuses a second run.
     */
    private boolean started;
    private SerialPortService serialPortService;
    /**
     * Chosen by the start overload used; decides which service class was built and how
     * readCellStatus and readSingleCellStatus issue door reads.
     */
    private SerialPortServiceVersion serialPortServiceVersion;
    /**
     * Sum of all boards' cell counts, recomputed by calculateCellCount; bounds every loop over
     * cellStatuses.
     */
    private int cellCount;
    /**
     * Ordered board layout; the conversion methods walk it in list order, so global cell numbering
     * follows this order.
     */
    private List<BoardInfo> boardInfoList;
    private String serialPort;

    /**
     * Writes the static flag shared by LogUtils; the constructor sets it to false, so logging
     * stays off until this is called with true.
     */
    public void setLogEnabled(boolean logEnabled) {
        LogUtils.logEnabled = logEnabled;
    }

    /**
     * Returns the same list that was passed to start, not a copy; null before start.
     */
    public List<BoardInfo> getBoardInfoList() {
        return boardInfoList;
    }

    /**
     * 获取当前支持的串口
     *
     * @return
     */
    public static List<String> getSupportSerialPort() {
        // SerialPortUtils lists device paths; the loop keeps only those beginning with /dev/ttyS,
        // in the order returned.
        String[] allSerialPorts = SerialPortUtils.getAllDevices();
        List<String> serialPortList = new ArrayList<String>();
        for (String serialPort : allSerialPorts) {
            if (serialPort.startsWith("/dev/ttyS")) {
                serialPortList.add(serialPort);
            }
        }
        return serialPortList;
    }

    /**
     * 启动硬件控制服务，只管单板
     *
     * @param serialPort  串口设备路径
     * @param cellCount   格子总个数
     * @param hasHeating  是否有加热功能
     */
    public void start(String serialPort, int cellCount, boolean hasHeating) {
        this.serialPort = serialPort;
        // Models each cell as its own board: cellCount boards numbered 1..cellCount with one cell
        // each, so with cellCount 3 global cell 2 maps to board 2, cell 1.
        List<BoardInfo> boardInfoList = new ArrayList<BoardInfo>();
        for (int i = 0; i < cellCount; i++) {
            BoardInfo boardInfo = new BoardInfo();
            boardInfo.setBoardNo(i + 1);
            boardInfo.setCellCount(1);
            boardInfoList.add(boardInfo);
        }

        // VERSION_1 makes the private start build a SerialPortServiceV3.
        start(serialPort, SerialPortServiceVersion.VERSION_1, boardInfoList, hasHeating);
    }


    /**
     * 上翻门的启动函数
     *
     * @param serialPort
     * @param cellCount
     * @param hasHeating
     */
    public void startTurnOver(String serialPort, int cellCount, boolean hasHeating) {
        this.serialPort = serialPort;
        // Same one-cell-per-board layout as start, but VERSION_3 selects SerialPortServiceV5;
        // readCellStatus then reads doors one cell at a time.
        List<BoardInfo> boardInfoList = new ArrayList<BoardInfo>();
        for (int i = 0; i < cellCount; i++) {
            BoardInfo boardInfo = new BoardInfo();
            boardInfo.setBoardNo(i + 1);
            boardInfo.setCellCount(1);
            boardInfoList.add(boardInfo);
        }
        start(serialPort, SerialPortServiceVersion.VERSION_3, boardInfoList, hasHeating);
    }


    /**
     * 启动硬件控制服务，管理每块板子控制的格子个数不同情况，推荐使用这个接口
     *
     * @param serialPort    串口设备路径
     * @param boardInfoList 单板信息列表
     * @param hasHeating    是否有加热功能
     */
    public HardwareErrorCode start(String serialPort, List<BoardInfo> boardInfoList, boolean hasHeating) {
        // VERSION_2 selects SerialPortServiceV6 and makes readCellStatus read doors in blocks of
        // up to six cells per board; returns ERROR_SERVICE_STARTED if a start already succeeded,
        // otherwise ERROR_SUCCESS.
        return start(serialPort, SerialPortServiceVersion.VERSION_2, boardInfoList, hasHeating);
    }

    /**
     * 计算总共格子数
     */
    private void calculateCellCount() {
        // Reset first so the sum covers only the current boardInfoList; example: boards with 4 and
        // 6 cells give cellCount 10.
        cellCount = 0;
        for (BoardInfo boardInfo : boardInfoList) {
            cellCount += boardInfo.getCellCount();
        }
    }

    public static boolean needCheckBoard = true;

    private HardwareErrorCode start(String serialPort, SerialPortServiceVersion serialPortServiceVersion, List<BoardInfo> boardInfoList, boolean hasHeating) {
        // A second start is rejected before any state changes, so the existing service and status
        // array stay in place.
        if (started) {
            return HardwareErrorConstant.ERROR_SERVICE_STARTED;
        }

        this.boardInfoList = boardInfoList;
        this.serialPortServiceVersion = serialPortServiceVersion;
        // Must run before the array is sized, since cellStatuses gets exactly cellCount entries.
        calculateCellCount();

        cellStatuses = new CellStatus[cellCount];
        // Cell numbers are stored 1-based (index 0 holds cell 1); the loops over all cells read
        // these numbers back through getCellNo().
        for (int i = 0; i < cellCount; i++) {
            CellStatus cellStatus = new CellStatus();
            cellStatus.setCellNo(i + 1);
            cellStatuses[i] = cellStatus;
        }

        // All three services run at 115200 baud and get the same listener, through which every
        // reply and error comes back.
        if (serialPortServiceVersion == SerialPortServiceVersion.VERSION_1) {
            serialPortService = new SerialPortServiceV3(onSerialPortReceiveDataListener, serialPort, 115200, boardInfoList, true);
        } else if (serialPortServiceVersion == SerialPortServiceVersion.VERSION_2) {
            serialPortService = new SerialPortServiceV6(onSerialPortReceiveDataListener, serialPort, 115200, boardInfoList, true);
        } else if (serialPortServiceVersion == SerialPortServiceVersion.VERSION_3) {
            serialPortService = new SerialPortServiceV5(onSerialPortReceiveDataListener, serialPort, 115200, boardInfoList);
        } else {
            // Reached for a version none of the branches covers; started stays false, but
            // boardInfoList, the version and cellStatuses have already been replaced.
            return HardwareErrorConstant.ERROR_HARDWARE_VERSION;
        }

        // Set only after a service has been built; the control methods check it before using
        // serialPortService.
        started = true;
        // Read by autoTest to decide whether heating is switched on when a test starts and off
        // when it stops.
        this.hasHeating = hasHeating;

        return HardwareErrorConstant.ERROR_SUCCESS;
    }

    private boolean hasHeating;

    /**
     * 根据单板信息列表，计算配置的格子对应的全局格子索引
     *
     * @param boardInfoList
     * @param boardNo
     * @param cellNo
     * @return -1:表示没找到
     */
    private int calculateCellIndexInBoardList(List<BoardInfo> boardInfoList, int boardNo, int cellNo) {
        // Adds the cell counts of boards listed before the matching one, then turns the 1-based
        // cellNo into a 0-based offset; example with boards 1 (4 cells) and 2 (6 cells): board 2,
        // cell 3 gives 4 + 3 - 1 = 6.
        int cellIndex = 0;
        for (BoardInfo boardInfo : boardInfoList) {
            if (boardInfo.getBoardNo() == boardNo) {
                cellIndex += cellNo;
                cellIndex--;
                return cellIndex;
            } else {
                cellIndex += boardInfo.getCellCount();
            }
        }

        // Returned only when no board in the list has this number; cellNo itself is not checked
        // against the board's count.
        return -1;
    }

    /**
     * Built once in the constructor and handed to the serial service in start.
     */
    private OnSerialPortReceiveDataListener onSerialPortReceiveDataListener;

    /**
     * 根据单板号和格号，计算格子全局索引
     *
     * @param boardNo
     * @param cellNo
     * @return 返回动态多板计算格子索引结果，如果没找到返回0
     */
    private int calculateCellIndex(int boardNo, int cellNo) {
        int cellIndex = calculateCellIndexInBoardList(boardInfoList, boardNo, cellNo);
        // A board missing from the list yields 0 here, the index of the first cell, instead of -1.
        if (cellIndex == -1) {
            return 0;
        } else {
            return cellIndex;
        }
    }


    /**
     * Static, so recorded errors outlive the instance; keys have the form boardNo-cellNo-command
     * and are written on errors and looked up on successful replies.
     */
    private static Map<String, HardwareErrorCode> exceptionMap;
    private HardwareControlService() {

        if (exceptionMap == null) {
            exceptionMap = new ConcurrentHashMap<>();
        }

        this.onSerialPortReceiveDataListener = new OnSerialPortReceiveDataListener() {

            @Override
            public void onSerialPortReceiveData(SerialPortRequestData serialPortRequestData) {
                // Door-read replies update cellStatuses and then trigger the next read of the same
                // range; every other command goes to the result and recovery branch.
                if (serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_READ_DOOR_STATUS
                        || serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_READ_ALL_DOOR_STATUS) {
                    // 单个读取
                    if (serialPortRequestData.getDoorStatusCount() == 1) {
                        // With a single status the target cell comes from getBoardNo and
                        // getCellNo; example in the 4+6 layout: board 2, cell 3 is index 6 and is
                        // reported to the listener as cell 7.
                        DoorStatus doorStatus = serialPortRequestData.getDoorStatusList()[0];
                        int cellIndex = calculateCellIndex(serialPortRequestData.getBoardNo(), serialPortRequestData.getCellNo());
                        // Indices past the last cell are dropped without updating anything.
                        if (cellIndex >= cellCount) {
                            return;
                        }
                        int oldDoorStatus = cellStatuses[cellIndex].getDoorStatus();
                        // Only DOOR_STATUS_OPENED counts as open (1); any other status is stored
                        // as closed (0).
                        int newDoorStatus = (doorStatus == DoorStatus.DOOR_STATUS_OPENED) ? 1 : 0;
                        // The closed event fires only on a change to 0, so repeated closed replies
                        // during polling raise it once; the listener gets the 1-based global cell
                        // number.
                        if ((oldDoorStatus != newDoorStatus) && newDoorStatus == 0 && onHardwareEventListener != null) {
                            onHardwareEventListener.feedbackDoorClosed(cellIndex + 1);
                        }
                        // Stored after the comparison so the next reply is compared with this one.
                        cellStatuses[cellIndex].setDoorStatus(newDoorStatus);
                    } else {
                        for (int i = 0; i < serialPortRequestData.getDoorStatusCount(); i++) {
                            // Multi-status replies cover consecutive cells from
                            // getCellNoStartIndex, with element i belonging to on-board cell start
                            // + i; example: start 7 and six statuses on board 2 cover that board's
                            // cells 7 to 12.
                            int cellIndex = calculateCellIndex(serialPortRequestData.getBoardNo(), serialPortRequestData.getCellNoStartIndex() + i);
                            // Both bounds are checked here; indices outside 0..cellCount-1 are
                            // logged and skipped.
                            if (cellIndex >= 0 && cellIndex < cellCount) {
                                int oldDoorStatus = cellStatuses[cellIndex].getDoorStatus();
                                DoorStatus doorStatus = serialPortRequestData.getDoorStatusList()[i];
                                int newDoorStatus = (doorStatus == DoorStatus.DOOR_STATUS_OPENED) ? 1 : 0;
                                if (oldDoorStatus != newDoorStatus && newDoorStatus == 0 && onHardwareEventListener != null) {
                                    onHardwareEventListener.feedbackDoorClosed(cellIndex + 1);
                                }
                                cellStatuses[cellIndex].setDoorStatus(newDoorStatus);
                            } else {
                                LogUtils.e(TAG, "saveCellStatus protocol version = SERIAL_PORT_PROTOCOL_VERSION_06 格子索引错误，cellIndex = " + cellIndex);
                            }
                        }
                    }

                    // Issues the same read again at once, so each successful door read leads to
                    // the next and polling runs without a timer; for VERSION_1 and VERSION_3 only
                    // COMMAND_READ_DOOR_STATUS is repeated, for VERSION_2 the block on this board
                    // is re-read.
                    readSingleCellStatus(serialPortRequestData.getBoardNo(), serialPortRequestData.getCellNoStartIndex(), serialPortRequestData.getCellNoLength(), serialPortRequestData.getCommand());
                } else {

                    LogUtils.d(TAG, "execute command result command = " + serialPortRequestData.getCommand() + ", cell no = " + serialPortRequestData.getBoardNo() + ", success = " + serialPortRequestData.isSuccess());

                    // With no listener set, command results and recoveries are neither reported
                    // nor removed from exceptionMap.
                    if (onHardwareEventListener != null) {
                        // Door-control replies are reported as a 1-based global cell number with
                        // the reply's success flag; example in the 4+6 layout: board 2, cell 3 is
                        // reported as cell 7.
                        if (serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_CONTROL_DOOR)   {
                            LogUtils.d(TAG, "command is control door feed back command result");
                            onHardwareEventListener.onCommandResult(convertBoardCellNoToCellNo(serialPortRequestData.getBoardNo(), serialPortRequestData.getCellNo()).getCellNo(), serialPortRequestData.isSuccess());
                        }
                        // 设置单板格子数的命令不参与异常恢复
                        if (serialPortRequestData.getCommand() != SerialPortCommand.COMMAND_SET_BOARD_CELL_COUNT) {
                            // Same key format as onSerialPortError writes, so only a success for
                            // the exact board, cell and command that failed counts as a recovery.
                            String exception = serialPortRequestData.getBoardNo() + "-" + serialPortRequestData.getCellNo() + "-" + serialPortRequestData.getCommand();
                            HardwareErrorCode tmpErrorCode = exceptionMap.get(exception);
                            if (tmpErrorCode != null) {

                                // The recovery event copies board, cell, code and message from the
                                // stored error, not from this reply.
                                ErrorRecoverModel errorRecoverModel = new ErrorRecoverModel();
                                errorRecoverModel.setBoardNo(tmpErrorCode.getBoardNo());
                                errorRecoverModel.setCellNo(tmpErrorCode.getCellNo());
                                errorRecoverModel.setErrorCode(tmpErrorCode.getErrorCode());
                                errorRecoverModel.setErrorMessage(tmpErrorCode.getErrorMessage());
                                onHardwareEventListener.onExceptionRecover(errorRecoverModel);

                                // Both branches drop this key: when it is the only entry, clearing
                                // the map removes just that one.
                                if (exceptionMap.size() > 1) {
                                    exceptionMap.remove(exception);
                                } else {
                                    exceptionMap.clear();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onSerialPortError(SerialPortRequestData serialPortRequestData, ErrorCode errorCode) {
                LogUtils.e(TAG, "onSerialPortError error message = " + errorCode.getErrorMessage());
                // A door read that got no reply is sent again 2 s on, so its cells stay polled.
                if (serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_READ_DOOR_STATUS
                        || serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_READ_ALL_DOOR_STATUS) {
                    // The failed request travels as msg.obj so readCellStatusHandler can repeat
                    // its board, start index, length and command.
                    readCellStatusHandler.sendMessageDelayed(readCellStatusHandler.obtainMessage(0, serialPortRequestData), 2000);
                }

                // Errors are reported and recorded only while a listener is set; a failed door
                // control is reported as a false command result and is not stored in exceptionMap.
                if (onHardwareEventListener != null) {
                    if (serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_CONTROL_DOOR) {
                        onHardwareEventListener.onCommandResult(convertBoardCellNoToCellNo(serialPortRequestData.getBoardNo(), serialPortRequestData.getCellNo()).getCellNo(), false);
                    } else if (serialPortRequestData.getCommand() != SerialPortCommand.COMMAND_SET_BOARD_CELL_COUNT) {
                        HardwareErrorCode hardwareErrorCode = new HardwareErrorCode(errorCode.getErrorCode(), errorCode.getErrorMessage());
                        hardwareErrorCode.setBoardNo(serialPortRequestData.getBoardNo());
                        hardwareErrorCode.setCellNo(serialPortRequestData.getCellNo());
                        onHardwareEventListener.onException(hardwareErrorCode);
                        String exception = serialPortRequestData.getBoardNo() + "-" + serialPortRequestData.getCellNo() + "-" + serialPortRequestData.getCommand();
                        // A repeat failure with the same key overwrites the earlier entry, so one
                        // later success reports one recovery.
                        exceptionMap.put(exception, hardwareErrorCode);
                    }
                }

                // While a self-test runs, timeouts are tallied per command type and per open or
                // close direction; other command types are not counted.
                if (isAutoTesting) {
                    if (serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_CONTROL_DOOR) {
                        hardwareTestResult.addDoorCommandTimeoutCount();
                    } else if (serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_CONTROL_LIGHT) {
                        if (serialPortRequestData.isOpen()) {
                            hardwareTestResult.addOpenLightCommandTimeoutCount();
                        } else {
                            hardwareTestResult.addCloseLightCommandTimeoutCount();
                        }
                    } else if (serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_CONTROL_DISINFECT_LIGHT) {
                        if (serialPortRequestData.isOpen()) {
                            hardwareTestResult.addOpenDisinfectLightCommandTimeoutCount();
                        } else {
                            hardwareTestResult.addCloseDisinfectLightCommandTimeoutCount();
                        }
                    }
                }
            }

            // The board check is what starts door polling: readCellStatus sends the first reads,
            // and each reply then re-issues its own read.
            @Override
            public void onBoardChecked(List<Integer> existBoardNumberList) {
                // 获取硬件信息
                readCellStatus();
            }
        };

        // Each message advances the open-all or close-all sweep by one cell; testDoor posts the
        // next message itself.
        this.doorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                testDoor();
            }
        };

        // Fires 2 s after a door read failed, and sends that read again.
        this.readCellStatusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The board, start index, length and command of the failed request are reused
                // unchanged.
                SerialPortRequestData failed = (SerialPortRequestData) msg.obj;
                readSingleCellStatus(failed.getBoardNo(), failed.getCellNoStartIndex(), failed.getCellNoLength(), failed.getCommand());
            }
        };

        // Runs one self-test step per message and re-posts itself after testCommandDuration ms; a
        // message handled after autoTest(false) does nothing because isAutoTesting is checked
        // first.
        this.testHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isAutoTesting) {
                    // testCommandIndex wraps to 0 after the last step, so the step list repeats
                    // until the test is stopped.
                    HardwareTestStep hardwareTestStep = autoStepList.get(testCommandIndex);

                    hardwareTestResult.addCommandExecuteCount();

                    // Steps hold global cell numbers, so each is split into board and on-board
                    // cell before its command is sent.
                    BoardCellNo boardCellNo = convertCellNoToBoardCellNo(hardwareTestStep.getCellNo());

                    // 1:门 2:灯 3:消毒灯 4:指示灯
                    switch (hardwareTestStep.getType()) {
                        case 1:
                            serialPortService.controlFrontDoor(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), hardwareTestStep.isOpen());
                            break;
                        case 2:
                            serialPortService.controlLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), hardwareTestStep.isOpen());
                            break;
                        case 3:
                            serialPortService.controlDisinfectLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), hardwareTestStep.isOpen());
                            break;
                        case 4:
                            serialPortService.controlIndicator(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), hardwareTestStep.isOpen());
                            break;
                    }

                    testCommandIndex++;

                    if (testCommandIndex >= autoStepList.size()) {
                        testCommandIndex = 0;
                    }

                    testHandler.sendEmptyMessageDelayed(0, testCommandDuration);
                }
            }
        };

        LogUtils.logEnabled = false;
    }

    public void stop() {
        // Stops only the serial service; started, cellStatuses and queued handler messages are
        // left as they are, so a later start returns ERROR_SERVICE_STARTED.
        serialPortService.stop();
    }

    public List<Integer> getExistBoardList() {
        // Returns a new list filled with the board numbers the service reports, so callers can
        // change it freely.
        List<Integer> boardNumberList = new ArrayList<Integer>();
        boardNumberList.addAll(serialPortService.getBoardNumberList());
        return boardNumberList;
    }

    /**
     * 将单板号和板子上格子号转换成全局格号
     *
     * @param boardNo 板子号
     * @param cellNo  板子上的格子号
     * @return 包含板子号和全局格号的对象
     */
    private BoardCellNo convertBoardCellNoToCellNo(int boardNo, int cellNo) {
        // Walks boards in list order, adding the counts of boards with a lower number, and stops
        // at the first board whose number is equal or higher, so the list is expected in ascending
        // board order. Example with boards 1 (4 cells) and 2 (6 cells): board 2, cell 3 gives
        // global cell 4 + 3 = 7. If no board matches, the result keeps its default fields.
        BoardCellNo boardCellNo = new BoardCellNo();
        int index = 0;

        for (int i = 0; i < boardInfoList.size(); i++) {
            BoardInfo boardInfo = boardInfoList.get(i);

            if (boardNo > boardInfo.getBoardNo()) {
                index += boardInfo.getCellCount();
            } else if (boardNo == boardInfo.getBoardNo()) {
                boardCellNo.setBoardNo(boardNo);
                boardCellNo.setCellNo(index + cellNo);
                break;
            } else {
                break;
            }
        }

        return boardCellNo;
    }

    /**
     * 将格号转换成单板号和板子上格子号
     *
     * @param cellNo 全局格子号
     * @return 包含板子号和板子上的格子号的对象
     */
    private BoardCellNo convertCellNoToBoardCellNo(int cellNo) {
        BoardCellNo boardCellNo = new BoardCellNo();
        // Works on a 0-based copy and picks the first board whose running cell total exceeds it.
        // Example with boards 1 (4 cells) and 2 (6 cells): cell 7 becomes 6, which is not below 4
        // but is below 10, so board 2, on-board cell 6 - 4 + 1 = 3. Cell 0 or less lands on the
        // first board with an on-board number of 0 or less; numbers above cellCount leave the
        // result's fields unset.
        cellNo--;
        int index = 0;

        for (BoardInfo boardInfo : boardInfoList) {
            int oldIndex = index;
            index += boardInfo.getCellCount();
            if (cellNo < index) {
                boardCellNo.setBoardNo(boardInfo.getBoardNo());
                boardCellNo.setCellNo(cellNo - oldIndex + 1);
                break;
            }
        }

        return boardCellNo;
    }

    /**
     * 打开前门
     *
     * @param cellNo
     * @return
     */
    public int openDoor(int cellNo) {
        // Shortcut for controlDoor with isOpen true; returns the request id, or -1 before start.
        return controlDoor(cellNo, true);
    }


    /**
     * 打开或关闭前门
     *
     * @param cellNo
     * @return
     */
    public int controlDoor(int cellNo, boolean isOpen) {
        // Returns -1 before start; otherwise the id of the request the service created, whose
        // reply later arrives through onCommandResult as a global cell number.
        if (!started) {
            return -1;
        }
        BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
        SerialPortRequestData serialPortRequestData = serialPortService.controlFrontDoor(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), isOpen);
        return serialPortRequestData.getRequestId();
    }

    /**
     * Sweep cursor (0-based index into cellStatuses) and direction read by testDoor; both are
     * reset by openAllDoor and closeAllDoor.
     */
    private int currentDoorIndex;
    private boolean isOpenDoor;

    /**
     * 打开所有门
     *
     * @return
     */
    public int openAllDoor() {

        // Ignored while a sweep is running; because the sweep is asynchronous the method returns
        // -1 whether or not it started one.
        if (isControlAllDoor) {
            return -1;
        }
        Log.d(TAG, "openAllDoor");
        isControlAllDoor = true;
        currentDoorIndex = 0;
        isOpenDoor = true;
        // Sends the first cell's command now; the remaining cells follow one per second through
        // doorHandler.
        testDoor();

        return -1;
    }

    /**
     * 关闭所有门
     *
     * @return
     */
    public int closeAllDoor() {

        if (isControlAllDoor) {
            return -1;
        }

        isControlAllDoor = true;
        currentDoorIndex = 0;
        isOpenDoor = false;
        testDoor();

        return -1;
    }

    /**
     * True from the start of a sweep until testDoor runs past the last cell; blocks both
     * openAllDoor and closeAllDoor meanwhile.
     */
    private boolean isControlAllDoor;

    private Handler doorHandler;

    private void testDoor() {
        // Drops any queued step first so at most one step message is pending.
        doorHandler.removeMessages(0);
        if (currentDoorIndex < cellCount) {
            // Takes the 1-based cell number stored in cellStatuses, while the cursor itself is
            // 0-based.
            int cellNo = cellStatuses[currentDoorIndex].getCellNo();
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);

            // 如果控制板在线，控制前门
            if (serialPortService.checkBoardExist(boardCellNo.getBoardNo())) {
                SerialPortRequestData serialPortRequestData = serialPortService.controlFrontDoor(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), isOpenDoor);

                serialPortRequestData.setLocalRead(true);
            } else {
                Log.d(TAG, "open all door No." + cellNo + "号控制板不在线");
            }
            // The one-second wait follows every cell, present or absent; example: with 10 cells
            // the last command goes out after about 9 s and the flag clears on the tick about 10 s
            // after the start.
            doorHandler.sendEmptyMessageDelayed(0, 1000);
            currentDoorIndex++;
        } else {
            isControlAllDoor = false;
        }
    }

    /**
     * 打开灯
     *
     * @param cellNo
     * @return
     */
    public int controlLight(int cellNo, boolean isOpen) {
        if (!started) {
            return -1;
        }
        BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
        SerialPortRequestData serialPortRequestData = serialPortService.controlLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), isOpen);
        return serialPortRequestData.getRequestId();
    }

    /**
     * 开启或关闭所有灯
     *
     * @param isOpen
     */
    public int controlAllLight(boolean isOpen) {
        if (!started) {
            return -1;
        }
        // Sends one light command per cell back to back with no pacing, unlike the door sweep, and
        // returns 0 rather than request ids.
        for (int i = 0; i < cellCount; i++) {
            int cellNo = cellStatuses[i].getCellNo();
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
            serialPortService.controlLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), isOpen);
        }
        return 0;
    }

    /**
     * 打开消毒灯
     *
     * @param cellNo
     * @return
     */
    public int controlDisinfectLight(int cellNo, boolean isOpen) {
        if (!started) {
            return -1;
        }
        BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
        SerialPortRequestData serialPortRequestData = serialPortService.controlDisinfectLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), isOpen);
        return serialPortRequestData.getRequestId();
    }

    /**
     * 开启或关闭所有消毒灯
     *
     * @param isOpen
     */
    public int controlAllDisinfectLight(boolean isOpen) {
        if (!started) {
            return -1;
        }
        // Loops over every cell like controlAllLight, but returns -1 in both the started and the
        // not-started case.
        for (int i = 0; i < cellCount; i++) {
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellStatuses[i].getCellNo());
            serialPortService.controlDisinfectLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), isOpen);
        }
        return -1;
    }

    /**
     * 打开或关闭格子加热
     *
     * @param isOpen
     * @return
     */
    public int controlHeating(int cellNo, boolean isOpen) {
        if (!started) {
            return -1;
        }
        BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
        SerialPortRequestData serialPortRequestData = serialPortService.controlHeating(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), isOpen);
        return serialPortRequestData.getRequestId();
    }

    /**
     * 设置所有格子的加热功能
     *
     * @param isOpen
     * @return
     */
    public int controlAllHeating(boolean isOpen) {
        if (!started) {
            return -1;
        }
        // Same loop for heating; the result is -1 in both the started and the not-started case.
        for (int i = 0; i < cellCount; i++) {
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellStatuses[i].getCellNo());
            serialPortService.controlHeating(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), isOpen);
        }
        return -1;
    }

    /**
     * 打开或关闭格子指示灯
     *
     * @param cellNo 格号，从1开始
     * @param isOpen
     * @return
     */
    public int controlIndicatorLight(int cellNo, boolean isOpen) {
        if (!started) {
            return -1;
        }
        BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
        SerialPortRequestData serialPortRequestData = serialPortService.controlIndicator(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), isOpen);
        return serialPortRequestData.getRequestId();
    }

    /**
     * 打开或关闭格子指示灯
     *
     * @param isOpen
     * @return
     */
    public int controlAllIndicatorLight(boolean isOpen) {
        if (!started) {
            return -1;
        }
        // Same loop for indicators; returns -1 whether or not commands were sent.
        for (int i = 0; i < cellCount; i++) {
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellStatuses[i].getCellNo());
            serialPortService.controlIndicator(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), isOpen);
        }
        return -1;
    }

    /**
     * 获取所有格子状态
     *
     * @return
     */
    public List<CellStatus> getCellStatusList() {
        // Before start there is no array, so null is returned rather than an empty list.
        if (!started) {
            return null;
        } else {
            // The list is new, but its elements are the same CellStatus objects the listener
            // updates, so they reflect later door replies.
            List<CellStatus> cellStatuses = new ArrayList<CellStatus>();
            for (CellStatus cellStatus : this.cellStatuses) {
                cellStatuses.add(cellStatus);
            }
            return cellStatuses;
        }
    }

    /**
     * 根据格号获取格的单独状态
     *
     * @param cellNo 格号
     * @return
     */
    public CellStatus getCellStatus(int cellNo) {
        if (!started) {
            return null;
        } else {
            // Round-trips the global number through board and on-board cell back to a 0-based
            // index; example with boards of 4 and 6 cells: cell 7 becomes board 2, cell 3, then
            // index 6.
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
            int cellIndex = calculateCellIndex(boardCellNo.getBoardNo(), boardCellNo.getCellNo());
            if (cellIndex >= 0 && cellIndex < cellStatuses.length) {
                return cellStatuses[cellIndex];
            }else {
                return null;
            }
        }
    }


    /**
     * feedbackDoorClosed and onCommandResult receive 1-based global cell numbers; onException and
     * onExceptionRecover carry the board and on-board cell numbers of the request.
     */
    public interface OnHardwareEventListener {
        void feedbackDoorClosed(int cellNo);

        void onException(HardwareErrorCode hardwareErrorCode);

        void onCommandResult(int cellNo, boolean success);

        void onExceptionRecover(ErrorRecoverModel errorRecoverModel);
    }

    /**
     * May be null; every callback site checks it before calling.
     */
    private OnHardwareEventListener onHardwareEventListener;

    public void setOnHardwareEventListener(OnHardwareEventListener onHardwareEventListener) {
        this.onHardwareEventListener = onHardwareEventListener;
    }

    /**
     * Posts retries of failed door reads 2 s after the failure; created in the constructor.
     */
    private Handler readCellStatusHandler;

    /**
     * 读取硬件信息
     */
    private void readCellStatus() {
        // VERSION_1 and VERSION_3 layouts have one cell per board, so this sends one
        // readDoorStatus per cell, with on-board cell 1, to each board the service reports
        // present.
        if (serialPortServiceVersion == SerialPortServiceVersion.VERSION_1 || serialPortServiceVersion == SerialPortServiceVersion.VERSION_3) {
            for (int i = 0; i < cellCount; i++) {
                int cellNo = cellStatuses[i].getCellNo();
                BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);

                // 如果控制板在线，读取格子门的状态
                if (serialPortService.checkBoardExist(boardCellNo.getBoardNo())) {
                    serialPortService.readDoorStatus(boardCellNo.getBoardNo(), 1);
                }
            }
        } else if (serialPortServiceVersion == SerialPortServiceVersion.VERSION_2) {
            // VERSION_2 reads each board in blocks of at most six cells without a presence check;
            // example: 14 cells give blocks starting at 1, 7 and 13 of sizes 6, 6 and 2, and 12
            // cells give two blocks of 6.
            for (BoardInfo boardInfo : boardInfoList) {
                int startCellNoIndex = 1;
                int readCount = boardInfo.getCellCount() / 6;
                int lastCellCount = boardInfo.getCellCount() % 6;
                if (lastCellCount > 0) {
                    readCount += 1;
                }
                // A count that divides by six still needs a full last block, so a remainder of 0
                // is turned into 6.
                if (lastCellCount == 0) {
                    lastCellCount = 6;
                }
                for (int i = 0; i < readCount; i++) {
                    int cellCount = 6;
                    if (i == readCount - 1) {
                        cellCount = lastCellCount;
                    }
                    SerialPortRequestData serialPortRequestData = serialPortService.readAllDoorStatus(boardInfo.getBoardNo(), startCellNoIndex, cellCount);
                    // Start index and length are stored on the request so the reply handler can
                    // map statuses to cells and repeat the same block.
                    serialPortRequestData.setCellNoStartIndex(startCellNoIndex);
                    serialPortRequestData.setCellNoLength(cellCount);
                    serialPortRequestData.setLocalRead(true);
                    startCellNoIndex += cellCount;
                }
            }
        }
    }


    /**
     * 读取单个控制板的门状态
     *
     * @param boardNo
     * @param startCellNo
     * @param cellCount
     */
    private void readSingleBoardCellStatus(int boardNo, int startCellNo, int cellCount) {

        // 如果控制板在线，读取格子门的状态
        if (serialPortService.checkBoardExist(boardNo)) {
            // Board presence is checked before each repeated block read, so polling for a board
            // the service no longer reports stops here.
            SerialPortRequestData serialPortRequestData = serialPortService.readAllDoorStatus(boardNo, startCellNo, cellCount);
            serialPortRequestData.setLocalRead(true);
            serialPortRequestData.setCellNoStartIndex(startCellNo);
            serialPortRequestData.setCellNoLength(cellCount);
        }
    }

    /**
     * 读取单个控制板的门状态
     *
     * @param boardNo
     * @param cellNo
     */
    private void readSingleCellStatus(int boardNo, int cellNo, int cellCount, SerialPortCommand serialPortCommand) {
        // Repeats one door read: for VERSION_1 and VERSION_3 only a single-door read is repeated,
        // at the given board and cell; for VERSION_2 the whole block is re-read through
        // readSingleBoardCellStatus.
        if (serialPortServiceVersion == SerialPortServiceVersion.VERSION_1 || serialPortServiceVersion == SerialPortServiceVersion.VERSION_3) {
            BoardCellNo boardCellNo = new BoardCellNo();
            boardCellNo.setBoardNo(boardNo);
            boardCellNo.setCellNo(cellNo);

            // 如果控制板在线，读取格子门的状态
            if (serialPortService.checkBoardExist(boardNo) && serialPortCommand == SerialPortCommand.COMMAND_READ_DOOR_STATUS) {
                SerialPortRequestData serialPortRequestData = serialPortService.readDoorStatus(boardCellNo.getBoardNo(), boardCellNo.getCellNo());
                if (serialPortRequestData != null) {
                    serialPortRequestData.setLocalRead(true);
                }
            }
        } else if (serialPortServiceVersion == SerialPortServiceVersion.VERSION_2) {
            readSingleBoardCellStatus(boardNo, cellNo, cellCount);
        }
    }

    private static final String DEVICE_NAME_KEY = "DeviceName";


    /**
     * Get the device code.
     * /sdcard/py/deviceInfo.txt
     *
     * @param context Runtime context
     * @return
     */
    public static String getDeviceName(Context context) {
        // Starts as an empty string so the finally block generates a name when the file is empty
        // or reading fails.
        String deviceName = "";
        try {
            // 确保目录和文件存在
            final String deviceNamePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/py";
            File file = new File(deviceNamePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            final String deviceNameFile = deviceNamePath + "/deviceInfo.txt";
            file = new File(deviceNameFile);
            if (!file.exists()) {
                file.createNewFile();
            }

            FileInputStream fis = new FileInputStream(deviceNameFile);

            byte[] buf = new byte[1024];
            StringBuilder sb = new StringBuilder();
            int len;

            // Reads the whole file in 1 KB chunks, decoding each chunk with the platform default
            // charset.
            while ((len = fis.read(buf)) != -1) {
                sb.append(new String(buf, 0, len));
            }

            // The content is used as read, including any trailing newline.
            deviceName = sb.toString();

            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 如果没有找到，就生成一个新的,并保存到文件
            if (isEmpty(deviceName)) {
                deviceName = AndroidUtils.getUUID(context);
                saveDeviceName(deviceName);
            }
        }

        return deviceName;
    }

    private static void saveDeviceName(String deviceName) {
        try {
            final String deviceNamePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/py";
            File file = new File(deviceNamePath);
            if (!file.exists()) {
                file.mkdirs();
            }

            final String deviceNameFile = deviceNamePath + "/deviceInfo.txt";
            file = new File(deviceNameFile);
            if (!file.exists()) {
                file.createNewFile();
            }

            // Opening without append truncates the file, so the new name replaces whatever was
            // there.
            FileOutputStream fos = new FileOutputStream(file);

            // A null name leaves the file empty.
            if (deviceName != null) {
                fos.write(deviceName.getBytes());
            }

            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isEmpty(String mString) {
        // Null and zero-length strings both count as empty; a string of spaces does not.
        return mString == null || mString.length() == 0;
    }

    public static boolean isNotEmpty(String mString) {
        return !isEmpty(mString);
    }

    //////////////////////////////////////////////////////////////////////
    // 硬件测试相关功能
    //////////////////////////////////////////////////////////////////////

    private boolean isAutoTesting;
    /**
     * Delay in milliseconds between self-test steps, stored on every autoTest call and read only
     * by testHandler.
     */
    private int testCommandDuration;
    /**
     * 0-based position in autoStepList of the next step to run; wraps to 0 after the last step.
     */
    private int testCommandIndex;
    private HardwareTestResult hardwareTestResult;
    private List<HardwareTestStep> autoStepList;

    /**
     * 开始自动测试
     *
     * @param start           是否开始自动测试
     * @param commandDuration 命令间隔
     */
    public void autoTest(boolean start, int commandDuration) {
        // Calling with the current state does nothing, so a running test is not restarted and a
        // stopped one is not stopped twice.
        if (isAutoTesting == start) {
            return;
        }
        isAutoTesting = start;
        testCommandDuration = commandDuration;

        if (isAutoTesting) {
            // Each start gets a fresh result object; the timeout counts from onSerialPortError go
            // into it.
            hardwareTestResult = new HardwareTestResult();
            hardwareTestResult.setCommandDuration(commandDuration);
            Calendar c = Calendar.getInstance();
            hardwareTestResult.setStartTimestamp(c.getTimeInMillis());

            if (autoStepList != null) {
                autoStepList.clear();
            }
            autoStepList = new ArrayList<>();

            testCommandIndex = 0;

            // 有加热功能时打开所有的加热
            if (hasHeating) {
                for (int i = 0; i < cellCount; i++) {
                    BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellStatuses[i].getCellNo());
                    serialPortService.controlHeating(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), true);
                }
            }

            // 步骤类型 1:门 2:灯 3:消毒灯 4:指示灯
            for (int i = 0; i < cellCount; i++) {
                int cellNo = cellStatuses[i].getCellNo();

                HardwareTestStep hardwareTestStep = new HardwareTestStep();
                hardwareTestStep.setCellNo(cellNo);
                hardwareTestStep.setOpen(true);
                hardwareTestStep.setType(1);
                autoStepList.add(hardwareTestStep);

                hardwareTestStep = new HardwareTestStep();
                hardwareTestStep.setCellNo(cellNo);
                hardwareTestStep.setOpen(true);
                hardwareTestStep.setType(2);
                autoStepList.add(hardwareTestStep);

                hardwareTestStep = new HardwareTestStep();
                hardwareTestStep.setCellNo(cellNo);
                hardwareTestStep.setOpen(false);
                hardwareTestStep.setType(2);
                autoStepList.add(hardwareTestStep);

                hardwareTestStep = new HardwareTestStep();
                hardwareTestStep.setCellNo(cellNo);
                hardwareTestStep.setOpen(true);
                hardwareTestStep.setType(3);
                autoStepList.add(hardwareTestStep);

                hardwareTestStep = new HardwareTestStep();
                hardwareTestStep.setCellNo(cellNo);
                hardwareTestStep.setOpen(false);
                hardwareTestStep.setType(3);
                autoStepList.add(hardwareTestStep);

                hardwareTestStep = new HardwareTestStep();
                hardwareTestStep.setCellNo(cellNo);
                hardwareTestStep.setOpen(true);
                hardwareTestStep.setType(4);
                autoStepList.add(hardwareTestStep);

                hardwareTestStep = new HardwareTestStep();
                hardwareTestStep.setCellNo(cellNo);
                hardwareTestStep.setOpen(false);
                hardwareTestStep.setType(4);
                autoStepList.add(hardwareTestStep);
            }

            // With no cells the list stays empty and no step message is posted, so testHandler
            // never reads from an empty list.
            if (autoStepList.size() > 0) {
                testHandler.sendEmptyMessageDelayed(0, 0);
            }
        } else {
            // hardwareTestResult exists here because stopping needs a running test, which created
            // it; the next queued step is cancelled before outputs are switched off.
            Calendar c = Calendar.getInstance();
            hardwareTestResult.setEndTimestamp(c.getTimeInMillis());
            testHandler.removeMessages(0);
            // 灯全部关闭
            for (int i = 0; i < cellCount; i++) {
                // Doors are left as they are; lights, disinfect lights and indicators are switched
                // off for each cell, and heating too when hasHeating is set.
                BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellStatuses[i].getCellNo());
                serialPortService.controlLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), false);
                serialPortService.controlDisinfectLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), false);
                serialPortService.controlIndicator(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), false);
                if (hasHeating) {
                    serialPortService.controlHeating(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), false);
                }
            }
        }
    }

    private Handler testHandler;
}
