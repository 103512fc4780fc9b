/*
 * Keeps one shared controller that numbers every cell of a locker system 1..N across its boards
 * and forwards door, light, disinfect-light, heating and indicator commands to a serial-port
 * service picked by protocol version at start. The start overloads build the board list, size a
 * CellStatus array to the total cell count and create the service with an anonymous listener.
 * Door-status replies update that array, fire the hardware listener on changes and at once request
 * the same cells again, so reading keeps going after the first board-check callback starts it.
 * Three Handlers drive timed work: stepping all doors one second apart, re-sending failed door
 * reads after 2 s, and cycling an automatic hardware test. A device name is also persisted as JSON
 * on external storage.
 */
package net.zenretia.hardware;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenretia.hardware.model.BoardCellNo;
import com.ralnovo.standard.hardware.model.BoardInfo;
import net.zenretia.hardware.model.CellStatus;
import net.zenretia.hardware.model.DoorStatus;
import com.ralnovo.standard.hardware.model.ErrorCode;
import com.ralnovo.standard.hardware.model.HardwareErrorCode;
import net.zenretia.hardware.model.HardwareErrorConstant;
import net.zenretia.hardware.model.HardwareTestResult;
import com.ralnovo.standard.hardware.model.HardwareTestStep;
import net.zenretia.hardware.model.SerialPortServiceVersion;
import net.zenretia.hardware.service.OnSerialPortReceiveDataListener;
import net.zenretia.hardware.service.SerialPortCommand;
import net.zenretia.hardware.service.SerialPortRequestData;
import net.zenretia.hardware.service.SerialPortService;
import net.zenretia.hardware.service.SerialPortServiceV3;
import net.zenretia.hardware.service.SerialPortServiceV5;
import net.zenretia.hardware.service.SerialPortServiceV6;
import net.zenretia.hardware.service.SerialPortUtils;
import com.ralnovo.standard.hardware.utils.AndroidUtils;
import net.zenretia.hardware.utils.LogUtils;

public class HardwareControlService {

    private final String TAG = HardwareControlService.class.getName();

    private static HardwareControlService instance = null;

    /**
     * Logging starts off for every user of LogUtils, because the flag is static; setLogEnabled
     * flips the same shared flag.
     */
    private HardwareControlService() {
        LogUtils.logEnabled = false;
    }

    /**
     * Created lazily on the first call, and every later call returns that object. The Handler
     * fields are built with this object, so the first call must come from a thread that has a
     * Looper, such as the main thread.
     */
    public static HardwareControlService getInstance() {
        if(instance == null) {
            instance = new HardwareControlService();
        }

        return instance;
    }

    public void setLogEnabled(boolean enabled) {
        LogUtils.logEnabled = enabled;
    }

    /**
     * List order defines the flat cell numbering: the first board's cells come first. Replacing it
     * through setBoardInfoList does not recompute cellCount or resize cellStatuses, which were
     * fixed by start.
     */
    private List<BoardInfo> boardInfoList;
    public List<BoardInfo> getBoardInfoList() {
        return boardInfoList;
    }

    public void setBoardInfoList(List<BoardInfo> list) {
        boardInfoList =  list;
    }

    /**
     * Keeps only device paths starting with /dev/ttyS. For example, /dev/ttyS1 is kept and
     * /dev/ttyUSB0 is dropped.
     */
    public static List<String> getSupportSerialPort() {
        String[] serialPortArray = SerialPortUtils.getAllDevices();
        List<String> list = new ArrayList<>();
        for(String serialPort: serialPortArray) {
            if(serialPort.startsWith("/dev/ttyS")) {
                list.add(serialPort);
            }
        }

        return list;
    }

    /**
     * 启动硬件控制服务，一个板子一个格子
     * @param serialPort serial port address
     * @param cellCount cell count
     * @param hasHeating has heating board
     */
    public void start(String serialPort, int cellCount, boolean hasHeating) {
        // Builds one board per cell with board numbers 1..cellCount, so cellCount 3 gives boards
        // 1, 2 and 3 with one cell each. It then starts the VERSION_1 service, which is
        // SerialPortServiceV3. The error code from the private start is discarded, so a second
        // call fails without any sign.
        this.serialPort = serialPort;

        List<BoardInfo> list = new ArrayList<>();
        for(int i=0; i<cellCount; i++) {
            BoardInfo boardInfo = new BoardInfo();
            boardInfo.setBoardNo(i + 1);
            boardInfo.setCellCount(1);

            list.add(boardInfo);
        }

        start(serialPort, SerialPortServiceVersion.VERSION_1, list, hasHeating);
    }

    /**
     * 启动硬件控制服务，一个板子一个格子
     * @param serialPort serial port address
     * @param cellCount cell count
     * @param hasHeating has heating board
     */
    public void startTurnOver(String serialPort, int cellCount, boolean hasHeating) {
        // Same one-cell-per-board layout as start, but it selects VERSION_3, which creates
        // SerialPortServiceV5 without the extra boolean argument.
        this.serialPort = serialPort;

        List<BoardInfo> list = new ArrayList<>();
        for(int i=0; i<cellCount; i++) {
            BoardInfo boardInfo = new BoardInfo();
            boardInfo.setBoardNo(i + 1);
            boardInfo.setCellCount(1);

            list.add(boardInfo);
        }

        start(serialPort, SerialPortServiceVersion.VERSION_3, list, hasHeating);
    }

    /**
     * 启动硬件控制服务
     * @param serialPort serial port address
     * @param list board info list
     * @param hasHeating has heating board
     */
    public HardwareErrorCode start(String serialPort, List<BoardInfo> list, boolean hasHeating) {
        // Caller-supplied boards with any cell counts; VERSION_2 selects SerialPortServiceV6, the
        // only mode that reads doors in groups of cells.
        return start(serialPort, SerialPortServiceVersion.VERSION_2, list, hasHeating);
    }

    private String serialPort;
    private SerialPortServiceVersion serialPortServiceVersion;

    /**
     * Sums the cells of all boards in the list. For example, boards of 4 and 6 cells give
     * cellCount 10. cellStatuses and every all-cells loop depend on this total.
     */
    private void calculateCellCount() {
        cellCount = 0;
        for(BoardInfo boardInfo: boardInfoList) {
            cellCount += boardInfo.getCellCount();
        }
    }

    /**
     * Returns ERROR_SERVICE_STARTED on any call after a successful start, and stop never clears
     * started. The board list and cellStatuses are replaced before the version check. So an
     * unknown version leaves them replaced while started stays false and no service exists. Each
     * CellStatus i gets cell number i+1, so array index and flat cell number differ by one
     * everywhere in this class. All versions open the port at 115200 baud.
     */
    private HardwareErrorCode start(String serialPort, SerialPortServiceVersion serialPortVersion, List<BoardInfo> list, boolean hasHeating) {
        if(started) {
            return HardwareErrorConstant.ERROR_SERVICE_STARTED;
        }

        this.boardInfoList = list;
        serialPortServiceVersion = serialPortVersion;
        calculateCellCount();
        cellStatuses = new CellStatus[cellCount];
        for(int i=0; i<cellCount; i++) {
            CellStatus cellStatus = new CellStatus();
            cellStatus.setCellNo(i + 1);

            cellStatuses[i] = cellStatus;
        }

        if(serialPortServiceVersion == SerialPortServiceVersion.VERSION_1) {
            serialPortService = new SerialPortServiceV3(onSerialPortReceiveDataListener, serialPort, 115200, list, true);
        } else if(serialPortServiceVersion == SerialPortServiceVersion.VERSION_2) {
            serialPortService = new SerialPortServiceV6(onSerialPortReceiveDataListener, serialPort, 115200, list, true);
        } else if(serialPortServiceVersion == SerialPortServiceVersion.VERSION_3) {
            serialPortService = new SerialPortServiceV5(onSerialPortReceiveDataListener, serialPort, 115200, list);
        } else {
            return HardwareErrorConstant.ERROR_HARDWARE_VERSION;
        }

        started = true;
        this.hasHeating = hasHeating;

        return HardwareErrorConstant.ERROR_SUCCESS;
    }

    /**
     * Turns a board-relative cell into a zero-based flat index by adding up the cell counts of the
     * boards listed before it. For boards [1:4 cells, 2:6 cells], board 2 cell 3 gives 4 + 3 - 1 =
     * 6. The cell number is not checked against that board's count. A board missing from the list
     * yields -1.
     */
    private int calculateCellIndexInBoardList(List<BoardInfo> list, int boardNo, int cellNo) {
        int cellIndex = 0; // start from 0
        for(BoardInfo boardInfo: list) {
            if (boardInfo.getBoardNo() == boardNo) {
                cellIndex += cellNo;
                cellIndex--;
                return cellIndex; // start from 0
            } else {
                cellIndex += boardInfo.getCellCount();
            }
        }

        return -1;
    }

    /**
     * Maps the not-found result -1 to 0, so an unknown board lands on the first cell. Callers
     * therefore never see a negative index from here.
     */
    private int calculateCellIndex(int boardNo, int cellNo) {
        int cellIndex = calculateCellIndexInBoardList(boardInfoList, boardNo, cellNo);

        if(cellIndex == -1) {
            return 0;
        }

        return cellIndex;
    }

    /**
     * Needs the service that start created; it does not check started or reset it.
     */
    public void stop() {
        serialPortService.stop();
    }

    /**
     * 获取存在的板子编号列表
     * @return 存在的板子编号列表
     */
    public List<Integer> getExistBoardList() {
        // Copies the service's board numbers into a new list, so a caller can change the result
        // without touching the service's list.
        List<Integer> list = new ArrayList<>();
        list.addAll(serialPortService.getBoardNumberList());

        return list;
    }

    /**
     * Inverse of calculateCellIndexInBoardList. It walks the boards, keeping the flat index where
     * each board begins, and stops at the first board whose range holds the zero-based number. For
     * boards [1:4, 2:6], cell 7 becomes 6. Board 1 ends at 4 and board 2 ends at 10, so the result
     * is board 2, cell 6 - 4 + 1 = 3. A number above the total matches no board and returns the
     * object as constructed.
     */
    private BoardCellNo convertCellNoToBoardCellNo(int cellNo) {
        BoardCellNo boardCellNo = new BoardCellNo();
        int index = 0;
        cellNo = cellNo - 1; // reset to 0
        for(BoardInfo boardInfo: boardInfoList) {
            int oldIndex = index;
            index += boardInfo.getCellCount();

            if(cellNo < index) {
                boardCellNo.setBoardNo(boardInfo.getBoardNo());
                boardCellNo.setCellNo(cellNo + 1); // start from 1
                boardCellNo.setCellNo(cellNo - oldIndex + 1);
                break;
            }
        }

        return boardCellNo;
    }

    /**
     * open single cell door
     * @param cellNo cell number
     */
    public int openDoor(int cellNo) {
        return controlDoor(cellNo, true);
    }

    /**
     * open/close cell door
     * @param cellNo cell number
     * @param open open or close
     */
    public int controlDoor(int cellNo, boolean open) {
        // Returns -1 before start; otherwise it returns the request id of the queued front-door
        // command for the mapped board and cell.
        if(!started) {
            return -1;
        }

        BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);

        SerialPortRequestData requestData = serialPortService.controlFrontDoor(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), open);

        return requestData.getRequestId();
    }

    /**
     * State shared by openAllDoor, closeAllDoor and testDoor. It tracks whether a sweep is
     * running, the next cellStatuses index and whether the sweep opens or closes.
     */
    private boolean isControlAllDoor;
    private int currentDoorIndex;
    private boolean isOpenDoor;

    /**
     * open all door one by one, wait 1 second between two cells
     */
    public int openAllDoor() {
        // A second call during a running sweep is ignored. Both this path and the normal path
        // return -1, so the result does not tell them apart. The first door is sent at once and
        // the rest follow through doorHandler.
        if(isControlAllDoor) {
            return -1;
        }

        Log.d(TAG, "openAllDoor");

        isControlAllDoor = true;
        currentDoorIndex = 0;
        isOpenDoor = true;

        testDoor();

        return -1;
    }

    /**
     * close all door one by one, wait 1 second between two cells
     */
    public int closeAllDoor() {
        // Same sweep as openAllDoor with isOpenDoor false; it shares the running flag, so an open
        // sweep blocks a close sweep until it finishes.
        if(isControlAllDoor) {
            return -1;
        }

        isControlAllDoor = true;
        currentDoorIndex = 0;
        isOpenDoor = false;

        testDoor();

        return -1;
    }

    /**
     * Each delayed message runs the next step of the door sweep on the thread that created this
     * object.
     */
    private Handler doorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            testDoor();
        }
    };

    /**
     * Removing pending message 0 first keeps only one tick queued. Boards that are offline are
     * skipped but still take their one-second slot. The tick after the last cell clears the flag.
     * With three cells, commands go out at 0, 1 and 2 s and the sweep ends at 3 s.
     */
    private void testDoor() {
        doorHandler.removeMessages(0);

        if(currentDoorIndex < cellCount) {
            int cellNo = cellStatuses[currentDoorIndex].getCellNo();
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
            if(serialPortService.checkBoardExist(boardCellNo.getBoardNo())) {
                SerialPortRequestData requestData = serialPortService.controlFrontDoor(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), isOpenDoor);
                requestData.setLocalRead(true);
            } else {
                Log.d(TAG, "open all door No." + cellNo + "号控制板不在线");
            }

            doorHandler.sendEmptyMessageDelayed(0, 1000);
            currentDoorIndex ++;
        } else {
            isControlAllDoor = false;
        }
    }

    /**
     * open/close cell light
     * @param cellNo cell number
     * @param open open or close
     */
    public int controlLight(int cellNo, boolean open) {
        // Returns -1 before start, otherwise the request id of the single light command.
        if(!started) {
            return -1;
        }

        BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
        SerialPortRequestData requestData = serialPortService.controlLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), open);

        return requestData.getRequestId();
    }

    /**
     * open/close all cell light
     * @param open open or close
     */
    public int controlAllLight(boolean open) {
        // Sends one command per cell back to back, with no delay and no board-online check, unlike
        // the door sweep; the return value is 0 here but -1 in the other all-cell methods.
        if(!started) {
            return -1;
        }

        for(int i=0; i<cellCount; i++) {
            int cellNo = cellStatuses[i].getCellNo();
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
            serialPortService.controlLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), open);
        }

        return 0;
    }

    /**
     * open/close disinfect cell light
     * @param cellNo cell number
     * @param open open or close
     */
    public int controlDisinfectLight(int cellNo, boolean open) {
        // Same mapping and return rule as controlLight, using the disinfect-light command.
        if(!started) {
            return -1;
        }

        BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
        SerialPortRequestData requestData = serialPortService.controlDisinfectLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), open);

        return requestData.getRequestId();
    }

    /**
     * open/close all disinfect cell light
     * @param open open or close
     */
    public int controlAllDisinfectLight(boolean open) {
        // Queues a disinfect-light command for every cell at once and returns -1 whether or not
        // any were sent.
        if(!started) {
            return -1;
        }

        for(int i=0; i<cellCount; i++) {
            int cellNo = cellStatuses[i].getCellNo();
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
            serialPortService.controlDisinfectLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), open);
        }

        return -1;
    }

    /**
     * open/close cell heating board
     * @param cellNo cell number
     * @param open open or close
     */
    public int controlHeating(int cellNo, boolean open) {
        // Same mapping and return rule as controlLight, using the heating command; it does not
        // look at hasHeating.
        if(!started) {
            return -1;
        }

        BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
        SerialPortRequestData requestData = serialPortService.controlHeating(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), open);

        return requestData.getRequestId();
    }

    /**
     * open/close all heating board
     * @param open open or close
     */
    public int controlAllHeating(boolean open) {
        // Queues a heating command for every cell and returns -1; hasHeating is not checked here.
        if(!started) {
            return -1;
        }

        for(int i=0; i<cellCount; i++) {
            int cellNo = cellStatuses[i].getCellNo();
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
            serialPortService.controlHeating(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), open);
        }

        return -1;
    }

    /**
     * open/close cell indicator light
     * @param cellNo cell number
     * @param open open or close
     */
    public int controlIndicatorLight(int cellNo, boolean open) {
        // Same mapping and return rule as controlLight, using the indicator command.
        if(!started) {
            return -1;
        }

        BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
        SerialPortRequestData requestData = serialPortService.controlIndicator(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), open);

        return requestData.getRequestId();
    }

    /**
     * open/close all indicator light
     * @param open open or close
     */
    public int controlAllIndicatorLight(boolean open) {
        // Queues an indicator command for every cell and returns -1.
        if(!started) {
            return -1;
        }

        for(int i=0; i<cellCount; i++) {
            int cellNo = cellStatuses[i].getCellNo();
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
            serialPortService.controlIndicator(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), open);
        }

        return -1;
    }

    /**
     * Index i holds flat cell i+1. Its door status is stored as 1 for open and 0 for any other
     * reported state, and only the serial listener writes it.
     */
    private CellStatus cellStatuses[];
    private int cellCount;

    /**
     * get all cell status list
     * @return cell status list
     */
    public List<CellStatus> getCellStatusList() {
        // The list is new but holds the same CellStatus objects. Later door updates show through
        // them, and changes made by the caller change the stored state.
        if(!started) {
            return null;
        }

        List<CellStatus> list = new ArrayList<>();
        for(CellStatus cellStatus: cellStatuses) {
            list.add(cellStatus);
        }

        return list;
    }

    /**
     * get single cell status
     * @param cellNo cell No.
     * @return cell status
     */
    public CellStatus getCellStatus(int cellNo) {
        // Converts to board and cell and back to a flat index, which for a valid number is cellNo
        // - 1. For example, cell 7 becomes board 2 cell 3 and then index 6 with boards [1:4, 2:6].
        if(!started) {
            return null;
        }

        BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
        int cellIndex = calculateCellIndex(boardCellNo.getBoardNo(), boardCellNo.getCellNo());
        if(cellIndex >= 0 && cellIndex < cellStatuses.length) {
            return cellStatuses[cellIndex];
        }

        return null;
    }

    public static boolean needCheckBoard = true;
    /**
     * Set only by a successful start and never cleared; most public control methods return -1 or
     * null while it is false.
     */
    private boolean started;
    private boolean hasHeating;
    private SerialPortService serialPortService;

    /**
     * 串口数据监听接口
     */
    private OnSerialPortReceiveDataListener onSerialPortReceiveDataListener = new OnSerialPortReceiveDataListener() {

        /**
         * 保存格子门状态，或回调命令执行结果
         * @param serialPortRequestData serialPortRequestData
         */
        @Override
        public void onSerialPortReceiveData(SerialPortRequestData serialPortRequestData) {
            // Door-read replies update cellStatuses and then re-read the same board range, which
            // keeps polling alive. All other replies are passed to onCommandResult.
            if(serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_READ_DOOR_STATUS
                    || serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_READ_ALL_DOOR_STATUS) {
                int cellIndex;
                int newDoorStatus;
                int oldDoorStatus;
                DoorStatus doorStatus;

                // A single-status reply maps its board and cell to a flat index. Only the upper
                // bound is checked, since calculateCellIndex never returns a negative value.
                if(serialPortRequestData.getDoorStatusCount() == 1) {
                    doorStatus = serialPortRequestData.getDoorStatusList()[0];
                    cellIndex = calculateCellIndex(serialPortRequestData.getBoardNo(), serialPortRequestData.getCellNo());

                    if(cellIndex >= cellCount) {
                        return;
                    }

                    oldDoorStatus = cellStatuses[cellIndex].getDoorStatus();
                    // On a change to closed, feedbackDoorClosed fires before onDoorStatusChanged.
                    // Both receive the flat 1-based number, so index 6 is reported as cell 7.
                    newDoorStatus = doorStatus == DoorStatus.DOOR_STATUS_OPENED ? 1 : 0;
                    if(oldDoorStatus != newDoorStatus) {
                        if(newDoorStatus == 0 && onHardwareEventListener != null) {
                            onHardwareEventListener.feedbackDoorClosed(cellIndex + 1); // box start from 1
                        }

                        if(onHardwareEventListener != null){
                            onHardwareEventListener.onDoorStatusChanged(cellIndex + 1, doorStatus);
                        }
                    }

                    // Written even when unchanged, so the stored value always matches the latest
                    // reply.
                    cellStatuses[cellIndex].setDoorStatus(newDoorStatus);
                } else { // all cell status
                    // Status i belongs to board cell getCellNoStartIndex() + i. With boards [1:4,
                    // 2:12], a reply for board 2 starting at 7 with six statuses fills flat
                    // indices 10 to 15.
                    for(int i=0; i<serialPortRequestData.getDoorStatusCount(); i++) {
                        cellIndex = calculateCellIndex(serialPortRequestData.getBoardNo(), serialPortRequestData.getCellNoStartIndex() + i);
                        if(cellIndex >= 0 && cellIndex < cellCount) {
                            oldDoorStatus = cellStatuses[cellIndex].getDoorStatus();
                            doorStatus = serialPortRequestData.getDoorStatusList()[i];
                            newDoorStatus = doorStatus == DoorStatus.DOOR_STATUS_OPENED ? 1 : 0;

                            if(oldDoorStatus != newDoorStatus) {
                                if(newDoorStatus == 0 && onHardwareEventListener != null) {
                                    onHardwareEventListener.feedbackDoorClosed(cellIndex + 1); // box start from 1
                                }

                                if(onHardwareEventListener != null){
                                    onHardwareEventListener.onDoorStatusChanged(cellIndex + 1, doorStatus);
                                }
                            }

                            cellStatuses[cellIndex].setDoorStatus(newDoorStatus);
                        } else {
                            LogUtils.e(TAG, "saveCellStatus protocol version = SERIAL_PORT_PROTOCOL_VERSION_06 格子索引错误，cellIndex = " + cellIndex);
                        }
                    }
                }

                // read the same cells again
                readSingleCellStatus(serialPortRequestData.getBoardNo(), serialPortRequestData.getCellNoStartIndex(), serialPortRequestData.getCellNoLength(), serialPortRequestData.getCommand());
            } else {
                // Non-read results are forwarded with the board number and the board-relative cell
                // number, not the flat cell number used by the door callbacks.
                LogUtils.d(TAG, "execute command result command = " + serialPortRequestData.getCommand() + ", cell no = " + serialPortRequestData.getBoardNo() + ", success = " + serialPortRequestData.isSuccess());

                if(onHardwareEventListener != null) {
                    LogUtils.d(TAG, "command is control door feed back command result");
                    onHardwareEventListener.onCommandResult(serialPortRequestData.getBoardNo(), serialPortRequestData.getCellNo(), serialPortRequestData.isSuccess(), serialPortRequestData.getCommand());
                }
            }
        }

        @Override
        public void onSerialPortError(SerialPortRequestData requestData, ErrorCode errorCode) {
            LogUtils.e(TAG, "onSerialPortError error message = " + errorCode.getErrorMessage());
            // A door read that got no reply is sent again 2 s on, so its cells stay polled.
            if (requestData.getCommand() == SerialPortCommand.COMMAND_READ_DOOR_STATUS
                    || requestData.getCommand() == SerialPortCommand.COMMAND_READ_ALL_DOOR_STATUS) {
                readCellStatusHandler.sendMessageDelayed(readCellStatusHandler.obtainMessage(0, requestData), 2000);
            }

            // A failed command is reported twice: as onCommandResult with success false, then as
            // onException carrying the service's code and message.
            if(onHardwareEventListener != null) {
                onHardwareEventListener.onCommandResult(requestData.getBoardNo(), requestData.getCellNo(), false, requestData.getCommand());

                HardwareErrorCode hardwareErrorCode = new HardwareErrorCode(errorCode.getErrorCode(), errorCode.getErrorMessage());
                onHardwareEventListener.onException(hardwareErrorCode);
            }

            // While the auto test runs, timeouts are counted by command type. Door failures are
            // not split into open and close, and indicator and heating failures are not counted.
            if(isAutoTesting) {
                if(requestData.getCommand() == SerialPortCommand.COMMAND_CONTROL_DOOR) {
                    hardwareTestResult.addDoorCommandTimeoutCount();
                } else if(requestData.getCommand() == SerialPortCommand.COMMAND_CONTROL_LIGHT) {
                    if(requestData.isOpen()) {
                        hardwareTestResult.addOpenLightCommandTimeoutCount();
                    } else {
                        hardwareTestResult.addCloseLightCommandTimeoutCount();
                    }
                } else if(requestData.getCommand() == SerialPortCommand.COMMAND_CONTROL_DISINFECT_LIGHT) {
                    if(requestData.isOpen()) {
                        hardwareTestResult.addOpenDisinfectLightCommandTimeoutCount();
                    } else {
                        hardwareTestResult.addCloseDisinfectLightCommandTimeoutCount();
                    }
                }
            }
        }

        @Override
        public void onBoardChecked(List<Integer> existBoardNumberList) {
            // Each board-check callback starts a full read of every cell. The replies then keep
            // re-reading their own ranges.
            if(onHardwareEventListener != null) {
                onHardwareEventListener.onBoardCheck(existBoardNumberList);
            }

            readCellStatus();
        }
    };

    /**
     * May be null; every use in this class checks it first.
     */
    private OnHardwareEventListener onHardwareEventListener;

    /**
     * 硬件事件回调接口
     */
    public interface OnHardwareEventListener {

        /**
         * 反馈格子门已关闭
         */
        void feedbackDoorClosed(int cellNo);

        /**
         * 发生异常，一般是通信异常
         */
        void onException(HardwareErrorCode hardwareErrorCode);

        /**
         * 命令操作结果
         * @param boardNo 板子号
         * @param cellNo 格子号
         * @param success 成功否
         * @param command 命令
         */
        void onCommandResult(int boardNo, int cellNo, boolean success, SerialPortCommand command);

        /**
         * 存在的板子列表
         * @param existBoardNumberList 存在的板子列表
         */
        void onBoardCheck(List<Integer> existBoardNumberList);

        /**
         * 硬件测试报告
         * @param hardwareTestResult 硬件测试报告
         */
        void onHardwareTestResult(HardwareTestResult hardwareTestResult);

        /**
         * 门状态改变
         * @param cellNo 格子编号
         * @param doorStatus 门状态
         * */
        void onDoorStatusChanged(int cellNo, DoorStatus doorStatus);
    }

    /**
     * 设置硬件事件回调接口
     * @param onHardwareEventListener onHardwareEventListener
     */
    public void setOnHardwareEventListener(OnHardwareEventListener onHardwareEventListener) {
        // Replaces any earlier listener; passing null stops all callbacks.
        this.onHardwareEventListener = onHardwareEventListener;
    }

    /**
     * Fires 2 s after a door read failed, and sends that read again.
     */
    private Handler readCellStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the failed request queued by onSerialPortError. Its board, start index,
            // length and command are reused, so the retry goes through the same version rules as a
            // normal re-read.
            SerialPortRequestData failed = (SerialPortRequestData) msg.obj;
            readSingleCellStatus(failed.getBoardNo(), failed.getCellNoStartIndex(), failed.getCellNoLength(), failed.getCommand());
        }
    };

    private void readCellStatus() {
        // VERSION_1 and VERSION_3 come only from the one-cell-per-board starters, so reading cell
        // 1 of each online board covers every cell.
        if(serialPortServiceVersion == SerialPortServiceVersion.VERSION_1
                || serialPortServiceVersion == SerialPortServiceVersion.VERSION_3) {
            int cellNo;
            BoardCellNo boardCellNo;
            for(int i=0; i<cellCount; i++) {
                cellNo = cellStatuses[i].getCellNo();
                boardCellNo = convertCellNoToBoardCellNo(cellNo);

                if(serialPortService.checkBoardExist(boardCellNo.getBoardNo())) {
                    serialPortService.readDoorStatus(boardCellNo.getBoardNo(), 1);
                }
            }
        } else if(serialPortServiceVersion == SerialPortServiceVersion.VERSION_2) {
            int cellStartIndex;
            int cellLength;
            SerialPortRequestData requestData;

            // read each board in groups of at most 6 cells
            for(BoardInfo boardInfo: boardInfoList) {
                // For example, a 14-cell board gives 14 / 6 = 2 with remainder 2, so three groups
                // starting at 1, 7 and 13 with lengths 6, 6 and 2. A 12-cell board gives two
                // groups of 6, and a board with no cells sends nothing. This path does not check
                // whether the board is online.
                cellStartIndex = 1;
                int boardCount = boardInfo.getCellCount() / 6;
                int remainder = boardInfo.getCellCount() % 6;
                if(remainder > 0) {
                    boardCount++;
                }

                cellLength = remainder == 0 ? 6 : remainder;
                for(int i=0; i<boardCount; i++) {
                    requestData = serialPortService.readAllDoorStatus(boardInfo.getBoardNo(), cellStartIndex, i == boardCount - 1 ? cellLength : 6);
                    // The start index and length are stored on the request so the reply handler
                    // can map each status to its cell and ask for the same range again.
                    requestData.setCellNoStartIndex(cellStartIndex);
                    requestData.setCellNoLength(i == boardCount - 1 ? cellLength : 6);
                    requestData.setLocalRead(true);

                    cellStartIndex += 6;
                }
            }
        }
    }

    private void readSingleBoardCellStatus(int boardNo, int cellStartIndex, int cellLength) {
        // When the board is offline no request is sent, so no reply comes back and re-reading of
        // that range stops.
        if(serialPortService.checkBoardExist(boardNo)) {
            SerialPortRequestData requestData = serialPortService.readAllDoorStatus(boardNo, cellStartIndex, cellLength);
            requestData.setLocalRead(true);
            requestData.setCellNoStartIndex(cellStartIndex);
            requestData.setCellNoLength(cellLength);
        }
    }

    /**
     * 读取单个板所有格仓门状态
     */
    private void readSingleCellStatus(int boardNo, int cellStartIndex, int cellLength, SerialPortCommand command) {
        // In the single-cell modes, only single door reads are repeated and cellStartIndex is used
        // as the cell number. The group mode ignores the command and re-reads the whole range.
        if(serialPortServiceVersion == SerialPortServiceVersion.VERSION_1
                || serialPortServiceVersion == SerialPortServiceVersion.VERSION_3) {
            BoardCellNo boardCellNo = new BoardCellNo();
            boardCellNo.setBoardNo(boardNo);
            boardCellNo.setCellNo(cellStartIndex);

            if(serialPortService.checkBoardExist(boardNo) && command == SerialPortCommand.COMMAND_READ_DOOR_STATUS) {
                SerialPortRequestData requestData = serialPortService.readDoorStatus(boardCellNo.getBoardNo(), boardCellNo.getCellNo());
                if(requestData != null) {
                    requestData.setLocalRead(true);
                }
            }
        } else if(serialPortServiceVersion == SerialPortServiceVersion.VERSION_2) {
            readSingleBoardCellStatus(boardNo, cellStartIndex, cellLength);
        }
    }

    private final static String DEVICE_NAME_KEY = "DeviceName";
    /**
     * Reads <external storage>/py/deviceInfo.txt, creating the folder and an empty file if they
     * are missing, and takes the DeviceName value from the JSON. If no name was read, whether
     * through a missing key, an empty file or an IOException, the finally block uses
     * AndroidUtils.getUUID and writes it back, so later calls return the same name.
     */
    public static String getDeviceName(Context context) {
        String deviceName = "";
        try {
            String deviceFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/py";
            File deviceFolderFile = new File(deviceFolder);
            if (!deviceFolderFile.exists()) {
                deviceFolderFile.mkdirs();
            }
            String deviceFile = deviceFolder + "/deviceInfo.txt";
            File file = new File(deviceFile);
            if (!file.exists()) {
                file.createNewFile();
            }

            FileInputStream fileInputStream = new FileInputStream(deviceFile);
            byte[] fileBytes = new byte[1024];
            int dataSize;
            StringBuilder stringBuilder = new StringBuilder();
            // The file is read in 1024-byte chunks, and each chunk is decoded on its own with the
            // platform default charset.
            while ((dataSize = fileInputStream.read(fileBytes)) != -1) {
                stringBuilder.append(new String(fileBytes, 0, dataSize));
            }

            String json = stringBuilder.toString();
            Gson gson = new GsonBuilder().setFieldNamingStrategy(FieldNamingPolicy.IDENTITY).create();
            JsonObject jsonObj = gson.fromJson(json, JsonObject.class);
            if (jsonObj != null && jsonObj.has(DEVICE_NAME_KEY)) {
                deviceName = jsonObj.get(DEVICE_NAME_KEY).getAsString();
            }

            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (isEmpty(deviceName)) {
                deviceName = AndroidUtils.getUUID(context);
                saveDeviceName(deviceName);
            }
        }

        return deviceName;
    }
    /**
     * Overwrites the whole file with a one-key JSON object. Errors are only printed, so a failed
     * write just means the fallback name is produced again next time.
     */
    private static void saveDeviceName(String deviceName) {
        try {
            String deviceFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/py";
            File deviceFolderFile = new File(deviceFolder);
            if (!deviceFolderFile.exists()) {
                deviceFolderFile.mkdirs();
            }
            String deviceFile = deviceFolder + "/deviceInfo.txt";
            File file = new File(deviceFile);
            if (!file.exists()) {
                file.createNewFile();
            }

            JsonObject jsonObj = new JsonObject();
            jsonObj.addProperty(DEVICE_NAME_KEY, deviceName);

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            Gson gson = new GsonBuilder().setFieldNamingStrategy(FieldNamingPolicy.IDENTITY).create();
            String json = gson.toJson(jsonObj);
            fileOutputStream.write(json.getBytes());
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only null or a zero-length string counts as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    // region 硬件测试
    private boolean isAutoTesting;
    /**
     * Next position in autoStepList; it wraps to 0 after the last step, so the test repeats until
     * stopped.
     */
    private int testCommandIndex;
    private List<HardwareTestStep> autoStepList;
    private HardwareTestResult hardwareTestResult;
    /**
     * Delay in milliseconds between test commands, taken from autoTest.
     */
    private int testCommandDuration;

    /**
     * Each tick counts one executed command, sends the step for its mapped cell and schedules the
     * next tick. Type 1 is the door, 2 the light, 3 the disinfect light and 4 the indicator. Once
     * isAutoTesting is false, a pending tick does nothing and no new tick is scheduled.
     */
    private Handler testHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(isAutoTesting) {
                HardwareTestStep step = autoStepList.get(testCommandIndex);
                hardwareTestResult.addCommandExecuteCount();

                BoardCellNo boardCellNo = convertCellNoToBoardCellNo(step.getCellNo());
                switch (step.getType()) {
                    case 1:
                        serialPortService.controlFrontDoor(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), step.isOpen());
                        break;
                    case 2:
                        serialPortService.controlLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), step.isOpen());
                        break;
                    case 3:
                        serialPortService.controlDisinfectLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), step.isOpen());
                        break;
                    case 4:
                        serialPortService.controlIndicator(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), step.isOpen());
                        break;
                }

                testCommandIndex++;
                if(testCommandIndex >= autoStepList.size()) {
                    testCommandIndex = 0;
                }

                testHandler.sendEmptyMessageDelayed(0,testCommandDuration);
            }
        }
    };

    /**
     * 硬件自动测试
     * @param auto 开始或停止自动测试
     * @param duration 每过duration毫秒执行一条命令
     */
    public void autoTest(boolean auto, int duration) {
        // A call that matches the current state is ignored, so starting twice does not reset the
        // result. Stopping without a running test does nothing.
        if(isAutoTesting == auto) {
            return;
        }

        isAutoTesting = auto;
        testCommandDuration = duration;
        if(isAutoTesting) {
            hardwareTestResult = new HardwareTestResult();
            hardwareTestResult.setCommandDuration(duration);
            hardwareTestResult.setStartTimestamp(Calendar.getInstance().getTimeInMillis());

            if(autoStepList != null) {
                autoStepList.clear();
            }
            autoStepList = new ArrayList<>();

            testCommandIndex = 0;
            // Heating is switched on for every cell once at the start and stays on for the whole
            // test when the machine has heating boards.
            if(hasHeating) {
                BoardCellNo boardCellNo;
                for(int i=0; i<cellCount; i++) {
                    boardCellNo = convertCellNoToBoardCellNo(cellStatuses[i].getCellNo());
                    serialPortService.controlHeating(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), true);
                }
            }

            int cellNo;
            HardwareTestStep step;
            // Each cell adds seven steps: open the door, light on and off, disinfect light on and
            // off, and indicator on and off. Doors are only opened, never closed. For example, two
            // cells give 14 steps, and at 500 ms one full pass takes 7 s.
            for(int i=0; i<cellCount; i++) {
                cellNo = cellStatuses[i].getCellNo();

                step = new HardwareTestStep();
                step.setCellNo(cellNo);
                step.setOpen(true);
                step.setType(1);

                autoStepList.add(step);

                step = new HardwareTestStep();
                step.setCellNo(cellNo);
                step.setOpen(true);
                step.setType(2);

                autoStepList.add(step);

                step = new HardwareTestStep();
                step.setCellNo(cellNo);
                step.setOpen(false);
                step.setType(2);

                autoStepList.add(step);

                step = new HardwareTestStep();
                step.setCellNo(cellNo);
                step.setOpen(true);
                step.setType(3);

                autoStepList.add(step);

                step = new HardwareTestStep();
                step.setCellNo(cellNo);
                step.setOpen(false);
                step.setType(3);

                autoStepList.add(step);

                step = new HardwareTestStep();
                step.setCellNo(cellNo);
                step.setOpen(true);
                step.setType(4);

                autoStepList.add(step);

                step = new HardwareTestStep();
                step.setCellNo(cellNo);
                step.setOpen(false);
                step.setType(4);

                autoStepList.add(step);
            }

            // With no cells, no tick is queued, but isAutoTesting stays true until autoTest(false,
            // ...) is called.
            if(autoStepList.size() > 0) {
                testHandler.sendEmptyMessageDelayed(0, 0);
            }
        } else {
            // Stopping records the end time, cancels the pending tick and then switches off every
            // light, disinfect light and indicator, plus heating when present, before sending the
            // report.
            hardwareTestResult.setEndTimestamp(Calendar.getInstance().getTimeInMillis());
            testHandler.removeMessages(0);

            BoardCellNo boardCellNo;
            for(int i=0; i<cellCount; i++) {
                boardCellNo = convertCellNoToBoardCellNo(cellStatuses[i].getCellNo());
                serialPortService.controlLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), false);
                serialPortService.controlDisinfectLight(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), false);
                serialPortService.controlIndicator(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), false);

                if(hasHeating) {
                    serialPortService.controlHeating(boardCellNo.getBoardNo(), boardCellNo.getCellNo(), false);
                }
            }

            if(onHardwareEventListener != null) {
                if(hardwareTestResult == null) {
                    hardwareTestResult = new HardwareTestResult();
                }

                onHardwareEventListener.onHardwareTestResult(hardwareTestResult);
            }
        }
    }
    // endregion
}
