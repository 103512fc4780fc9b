/*
 * Maps flat, 1-based cell numbers onto a board index and a board-local cell, and drives door,
 * light, heat and cleanse commands through the shared SerialOperation. Door opens and
 * open-requests for light, heat and cleanse wait in four FIFO lists. checkCellNextControl sends
 * one queued entry per call, doors first, and nothing while ControlCommandManager reports an
 * active command. onCellOpenFinish is registered with the serial layer by start; it resets the
 * manager and sends the next entry. Closes skip the queues. Message ids are kept per cell and per
 * command type so getCellControlMessage can match results. A start overload must run first,
 * because the board list defines the cell numbering.
 */
package com.ralnovo.can.hardware;

import android.content.Context;
import android.text.TextUtils;

import com.ralnovo.can.hardware.model.BoardCellNo;
import com.ralnovo.can.hardware.model.BoardInfo;
import com.ralnovo.can.hardware.model.CellLightColor;
import com.ralnovo.can.hardware.model.ErrorRecoverModel;
import com.ralnovo.can.hardware.model.HardwareErrorCode;
import com.ralnovo.can.hardware.model.SerialPortCommand;
import com.dalvotec.lynn.sell.bean.SmartCabinetCellBean;
import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.control.ControlCommandManager;
import com.dalvotec.lynn.sell.listener.CellStatusListener;
import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HardwareControlService implements CellStatusListener {

    private final String TAG = HardwareControlService.class.getName();
    private static HardwareControlService service = new HardwareControlService();

    private HardwareControlService() {
        LogUtil.log(TAG, getSDKVersion());
        m_cellStatusManage = ControlCommandManager.getInstance();
    }

    public static HardwareControlService getInstance() {
        return service;
    }

    /**
     * Boards in the order given to start; this order alone fixes global cell numbering in
     * conversionCell and getCell.
     */
    private List m_boardInfoList = new ArrayList();
    private SerialOperation operation = SerialOperation.getInstanceof();
    /**
     * FIFO of global cell numbers waiting for a door open; index 0 is the next one sent.
     */
    private List m_openCellDoorList = new ArrayList();
    private List m_openCellLightList = new ArrayList();
    private List m_openCellHeatList = new ArrayList();
    private List m_openCellCleanseList = new ArrayList();
    /**
     * Static guard read and set only by the context-taking start; stop clears it.
     */
    private static boolean m_bHasInit = false;

    /**
     * Door message id per global cell; a new request for the same cell overwrites the earlier id.
     */
    private HashMap m_cellOperMsgMap = new HashMap();
    private HashMap m_cellLightMsgMap = new HashMap();
    private HashMap m_cellHeatMsgMap = new HashMap();
    private HashMap m_cellDisinfectMsgMap = new HashMap();
    private ControlCommandManager m_cellStatusManage;


    /**
     * 开始服务
     *
     * @param ctx
     * @param serialPort 使用的串口
     * @param list       个数必须与硬件对应
     * @param isClientRequest
     */
    public void start(Context ctx, String serialPort, List list, boolean isClientRequest) {

        // Repeated calls are ignored until stop clears the flag.
        if (m_bHasInit) {
            LogUtil.log(TAG, "start --- already init");
            return;
        }

        LogUtil.log(TAG, "start --- done");
        m_bHasInit = true;
        // Cleared first so a start after stop does not register the same boards twice.
        if (m_boardInfoList != null) {
            m_boardInfoList.clear();
            LogUtil.log(TAG, "start --- m_boardInfoList.size() = " + m_boardInfoList.size());
        }

        int MaxCellCount = 0;

        if (list != null) {
            for (Object obj : list) {
                BoardInfo boardInfo = (BoardInfo) obj;
                LogUtil.log(TAG, "boadNo = " + boardInfo.getBoardNo() + " cellCount = " + boardInfo.getCellCount());

                m_boardInfoList.add(boardInfo);

                // 每8个货道为一轮轮询，取各板所需的最大轮询数
                int shield_CellCount = 8;
                // Rounds of 8 cells rounded up: 20 cells give 20/8 = 2 remainder 4, so 3 rounds;
                // 16 cells give exactly 2. The maximum over all boards is kept, so boards of 20
                // and 8 cells give 3.
                int pollingNum = boardInfo.getCellCount() / shield_CellCount;
                pollingNum = boardInfo.getCellCount() % shield_CellCount == 0 ? pollingNum : pollingNum + 1;
                if (pollingNum > MaxCellCount) {
                    MaxCellCount = pollingNum;
                }
            }
        }

        // The serial layer is told how many boards to poll and for how many rounds, and gets this
        // object as listener so onCellOpenFinish is called back.
        operation.initSerial(ctx, serialPort);
        operation.setCabinetNum(m_boardInfoList.size());

        operation.setCabinetPollingNum(MaxCellCount);

        operation.setCellStatusListener(this);


    }

	/**
	 * Same rounding of polling rounds as the other start, using initSerial without a context; it
	 * appends to the board list without clearing it, leaves m_bHasInit as it is, and sets board
	 * count and rounds only when a list is given.
	 */
	public void start(String serialPort, List<BoardInfo> boardInfoList, boolean isMulticast) {
		operation.initSerial(serialPort);
		int cabinetPollingNum = 0;

		if (null != boardInfoList) {
			for (BoardInfo boardInfo : boardInfoList) {
				this.m_boardInfoList.add(boardInfo);

				int i = boardInfo.getCellCount() / 8;
				if (boardInfo.getCellCount() % 8 != 0)
					i++;
				if (i > cabinetPollingNum)
					cabinetPollingNum = i;
			}
			operation.setCabinetNum(boardInfoList.size());
			operation.setCabinetPollingNum(cabinetPollingNum);
		}
		operation.setCellStatusListener(this);
	}

    private boolean hasCellOpen(List list) {
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    private boolean hasCellDoorOpen() {
        return hasCellOpen(m_openCellDoorList);
    }

    private boolean hasCellLightOpen() {
        return hasCellOpen(m_openCellLightList);
    }

    private boolean hasCellHeatOpen() {
        return hasCellOpen(m_openCellHeatList);
    }

    private boolean hasCellCleanseOpen() {
        return hasCellOpen(m_openCellCleanseList);
    }

    /**
     * Priority is door, light, heat, cleanse, one entry per call; when every queue is empty
     * nothing is sent.
     */
    private void checkCellNextControl() {
        if (ControlCommandManager.isActive()) return;
        if (hasCellDoorOpen()) {
            openNextDoorCell();
        } else if (hasCellLightOpen()) {
            openNextCellLight();
        } else if (hasCellHeatOpen()) {
            openNextCellHeat();
        } else if (hasCellCleanseOpen()) {
            openNextCellCleanse();
        }
    }

    /**
     * 开货道门
     *
     * @param cellID
     */
    private void openCellDoor(int cellID) {
        try {
            BoardCellNo boardCellNo = conversionCell(cellID);
            if (boardCellNo == null) {
                return;
            }

            int cabinetID = boardCellNo.getCabinetID();
            int cell = boardCellNo.getCellID();

            LogUtil.logToFile(TAG, "openCellDoor cellID = " + cellID + " - cabinetID = " + cabinetID + " cell = " + cell);
            // The manager starts tracking the door only when openSnackCell returns 0; either way
            // openNextDoorCell dequeues the cell, so the next check moves on.
            if (operation.openSnackCell(cabinetID, cell) == 0)
                m_cellStatusManage.startDoor(cabinetID, cell);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开/关货道灯
     *
     * @param cellID
     * @param isOpend
     */
    private void controlCellLight(int cellID, boolean isOpend) {
        try {
            BoardCellNo boardCellNo = conversionCell(cellID);
            if (boardCellNo == null) {
                return;
            }

            int cabinetID = boardCellNo.getCabinetID();
            int cell = boardCellNo.getCellID();

            LogUtil.logToFile(TAG, "openCellLight cellID = " + cellID + " conver - cabinetID = " + cabinetID + " cell = " + cell + " isOpen = " + isOpend);
            // The light queue is popped here rather than in openNextCellLight, and only when the
            // light actually starts, so a busy manager leaves the entry queued for the next pass.
            if (isOpend && !ControlCommandManager.isActive()) {
                m_cellStatusManage.startLight(cabinetID, cell);
                if (m_openCellLightList.size() > 0) {
                    m_openCellLightList.remove(0);
                }
                operation.openCellLight(cabinetID, cell);
            } else {
                operation.closeCellLight(cabinetID, cell);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开/关货道门加热
     */
    private void controlCellHeat(int cellID, boolean isOpend) {
        try {
            BoardCellNo boardCellNo = conversionCell(cellID);
            if (boardCellNo == null) {
                return;
            }

            int cabinetID = boardCellNo.getCabinetID();
            int cell = boardCellNo.getCellID();

            LogUtil.logToFile(TAG, "openCellHeat cellID = " + cellID + " conver - cabinetID = " + cabinetID + " cell = " + cell + " isOpen = " + isOpend);
            // Heat and cleanse register with the manager before the serial command, and their
            // queue entries are removed by the openNext methods after this returns.
            if (isOpend) {
                m_cellStatusManage.startHeating(cabinetID, cell);
                operation.openCellHeat(cabinetID, cell);
            } else {
                operation.closeCellHeat(cabinetID, cell);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开/关 货道杀菌
     */
    private void controlCellCleanse(int cellID, boolean isOpend) {
        try {
            BoardCellNo boardCellNo = conversionCell(cellID);
            if (boardCellNo == null) {
                return;
            }

            int cabinetID = boardCellNo.getCabinetID();
            int cell = boardCellNo.getCellID();

            LogUtil.logToFile(TAG, "openCellCleanse cellID = " + cellID + " conver - cabinetID = " + cabinetID + " cell = " + cell + " isOpen = " + isOpend);
            if (isOpend) {
                m_cellStatusManage.startDisinfect(cabinetID, cell);
                operation.openCellCleanse(cabinetID, cell);
            } else {
                operation.closeCellCleanse(cabinetID, cell);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开货道门
     *
     * @param cellID
     */
    public String openDoor( int... cellID) {
        LogUtil.log(TAG, "openDoor ---- ");
        return openDoor(null ,cellID);
    }

    public String openDoor(String messageID, int... cellID) {
        LogUtil.log(TAG, "openDoor messageID = " + messageID);
        // A null or empty id becomes a random UUID with its dashes removed; every cell in this
        // call shares that one id.
        if (TextUtils.isEmpty(messageID)) {
            messageID = UUID.randomUUID().toString().replaceAll("-", "");
        }

        for (int cellNO : cellID) {
            LogUtil.log(TAG, "openDoor cellID = " + cellNO);
            m_cellOperMsgMap.put(cellNO, messageID);
            m_openCellDoorList.add(cellNO);
        }

        // If a command is already active the cells only wait here, and are sent later from
        // onCellOpenFinish.
        checkCellNextControl();
        LogUtil.log(TAG, "openDoor Uniquely identifies = " + messageID);
        return messageID;
    }


    /**
     * 获取所有货道状态
     *
     * @return
     */
    public Map getAllCellStatus() {
        if (operation == null) {
            return null;
        }

        return operation.getCabinetStatus();
    }

    /**
     * 获取指定货道状态
     *
     * @return
     */
    public SmartCabinetCellBean getCellStatus(int cellID) {
        Map cellArray = getAllCellStatus();
        if (cellArray == null) {
            return null;
        }

        // Looks the cell up by its number in the serial layer's status map; an absent cell gives
        // null.
        SmartCabinetCellBean cellStatus = (SmartCabinetCellBean) cellArray.get(cellID);
        return cellStatus;
    }

    public Map getCabinetCellStatus(int boadNo) {
        if (operation == null) {
            return null;
        }

        // boadNo counts from 1, while the serial layer indexes boards from 0.
        return operation.getCabinetStatus(boadNo - 1);
    }


    private void openNextDoorCell() {
        if (m_openCellDoorList.size() > 0) {
            // The head is sent first and then removed, whether or not the board accepted it.
            int nextCellID = (int) m_openCellDoorList.get(0);
            openCellDoor(nextCellID);
            m_openCellDoorList.remove(0);
        }
    }

    private void openNextCellLight() {
        try {
            int nextCellID = (int) m_openCellLightList.get(0);
            controlCellLight(nextCellID, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openNextCellHeat() {
        try {
            int nextCellID = (int) m_openCellHeatList.get(0);
            controlCellHeat(nextCellID, true);
            m_openCellHeatList.remove(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openNextCellCleanse() {
        try {
            int nextCellID = (int) m_openCellCleanseList.get(0);
            controlCellCleanse(nextCellID, true);
            m_openCellCleanseList.remove(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens are queued behind any active command; closes go straight to the serial layer.
     */
    private void handleCellLight(int cellId, boolean isOpend) {
        if (isOpend) {
            m_openCellLightList.add(cellId);
            checkCellNextControl();
        } else {
            controlCellLight(cellId, isOpend);
        }
    }

    private void handleCellHeat(int cellId, boolean isOpend) {
        if (isOpend) {
            m_openCellHeatList.add(cellId);
            checkCellNextControl();
        } else {
            controlCellHeat(cellId, isOpend);
        }
    }

    private void handleCellCleanse(int cellId, boolean isOpend) {
        if (isOpend) {
            m_openCellCleanseList.add(cellId);
            checkCellNextControl();
        } else {
            controlCellCleanse(cellId, isOpend);
        }
    }

    /**
     * 开/关货道杀菌
     *
     * @param cellId
     * @param isOpend
     */
    public String controlDisinfectLight(int cellId, boolean isOpend) {
        return controlDisinfectLight(null ,cellId, isOpend);
    }

    /**
     * An open waits in the queue like a door and its result comes with this message id, which is
     * returned unchanged and may be null; a close is sent at once.
     */
    public String controlDisinfectLight(String messageID, int cellId, boolean isOpend) {
        LogUtil.logToFile(TAG, " controlDisinfectLight cellID = " + cellId + " isOpen = " + isOpend);
        LogUtil.log(TAG, " controlDisinfectLight cellID = " + cellId + " isOpen = " + isOpend);
        // The id is stored for closes as well, possibly null, replacing any earlier id for this
        // cell.
        m_cellDisinfectMsgMap.put(cellId, messageID);
        handleCellCleanse(cellId, isOpend);
        return messageID;
    }


    /**
     * 开/关货道门照明
     *
     * @param cellId
     * @param isOpend
     */
    public String controlLight(int cellId, boolean isOpend) {
        return controlLight(null ,cellId, isOpend);
    }


    /**
     * 控制货道灯光颜色
     *
     * @param cellId
     * @param color
     */
    public void controlLightColor(int cellId, CellLightColor color) {
        // Uses the same flat-to-board mapping as the queued commands, but sends the colour at
        // once, bypassing the queues and the status manager.
        BoardCellNo boardCellNo = conversionCell(cellId);
        int cabinet = boardCellNo.getCabinetID();
        int cell = boardCellNo.getCellID();
        operation.controlCellLightColor(cabinet, cell, color);
    }


    /**
     * 开/关货道门照明
     *
     * @param cellId
     */
    public String controlLight(String messageID, int cellId, boolean isOpend) {
        LogUtil.log(TAG, " controlLight cellID = " + cellId + " isOpen = " + isOpend);
        LogUtil.logToFile(TAG, " controlLight cellID = " + cellId + " isOpen = " + isOpend);
        m_cellLightMsgMap.put(cellId, messageID);
        handleCellLight(cellId, isOpend);
        return messageID;
    }

    /**
     * 开/关热敷
     *
     * @param cellId
     */
    public String controlHeating(int cellId, boolean isOpend) {
        return controlHeating(null ,cellId, isOpend);
    }

    public String controlHeating(String messageId ,int cellId, boolean isOpend) {
        LogUtil.logToFile(TAG, " controlHeating cellID = " + cellId + " isOpen = " + isOpend);
        LogUtil.log(TAG, " controlHeating cellID = " + cellId + " isOpen = " + isOpend);
        m_cellHeatMsgMap.put(cellId, messageId);
        handleCellHeat(cellId, isOpend);
        return  messageId;
    }

    /**
     * 开/关指示灯
     *
     * @param isOpend
     */
    public void controlIndicatorLight(int cellID, boolean isOpend) {
        LogUtil.log(TAG, "controlIndicatorLight isOpend = " + isOpend);
        LogUtil.logToFile(TAG, " controlIndicatorLight cellID = " + cellID + " isOpend = " + isOpend);
        // 指示灯走加热通道
        BoardCellNo boardCellNo = conversionCell(cellID);
        if (isOpend) {
            // Sent directly on the heat channel, with no queueing, no manager tracking and no
            // stored message id.
            operation.openCellHeat(boardCellNo.getCabinetID(), boardCellNo.getCellID());
        } else {
            operation.closeCellHeat(boardCellNo.getCabinetID(), boardCellNo.getCellID());
        }
    }

    public void openAllDoor() {
        BoardInfo info;

        for (Object obj : m_boardInfoList) {
            info = (BoardInfo) obj;

            // BoardNo counts from 1, while getCell expects a 0-based board index.
            int cabinetID = info.getBoardNo() - 1;
            int cellCount = info.getCellCount();

            for (int cell = 1; cell <= cellCount; cell++) {
                int cellID = getCell(cabinetID, cell);

                int id = cellID;
                // Each cell is queued by its own call, so each gets its own generated id; boards
                // of 4 and 6 cells queue cells 1 to 10 in that order.
                openDoor(new int[]{id});
            }
        }
    }

    /**
     * 开/关货道门照明
     *
     * @param isOpend
     */
    public void controlAllLight(boolean isOpend) {
        LogUtil.log(TAG, "controlAllLight isOpend = " + isOpend);
        LogUtil.logToFile(TAG, " controlAllLight  isOpend = " + isOpend);
        try {
            BoardInfo info;

            for (Object obj : m_boardInfoList) {
                info = (BoardInfo) obj;

                int cabinetID = info.getBoardNo() - 1;
                int cellCount = info.getCellCount();

                for (int cell = 1; cell <= cellCount; cell++) {
                    int cellID = getCell(cabinetID, cell);
                    // With isOpend true each cell joins the light queue; with false each close is
                    // sent immediately. Stored ids are null.
                    controlLight(cellID, isOpend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开/关全部货道杀菌
     *
     * @param isOpend
     */
    public void controlAllDisinfectLight(boolean isOpend) {
        LogUtil.log(TAG, "controlAllDisinfectLight isOpend = " + isOpend);
        LogUtil.logToFile(TAG, " controlAllDisinfectLight  isOpend = " + isOpend);
        try {
            BoardInfo info;

            for (Object obj : m_boardInfoList) {
                info = (BoardInfo) obj;

                int cabinetID = info.getBoardNo() - 1;
                int cellCount = info.getCellCount();

                for (int cell = 1; cell <= cellCount; cell++) {
                    int cellID = getCell(cabinetID, cell);
                    controlDisinfectLight(cellID, isOpend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开/关指示灯
     *
     * @param isOpend
     */
    public void controlAllIndicatorLight(boolean isOpend) {
        LogUtil.log(TAG, "controlAllIndicatorLight isOpend = " + isOpend);
        // 指示灯走加热通道
        for (Object obj : m_boardInfoList) {
            BoardInfo boardInfo = (BoardInfo) obj;
            if (isOpend) {
                // One whole-board command per board, instead of one per cell.
                operation.openEntireHeat(boardInfo.getBoardNo() - 1);
            } else {
                operation.closeEntireHeat(boardInfo.getBoardNo() - 1);
            }
        }
    }

    /**
     * 开/关全部热敷
     *
     * @param isOpend
     */
    public void controlAllHeating(boolean isOpend) {
        LogUtil.log(TAG, "controlAllHeating isOpend = " + isOpend);
        LogUtil.logToFile(TAG, " controlAllHeating  isOpend = " + isOpend);
        try {
            BoardInfo info;

            for (Object obj : m_boardInfoList) {
                info = (BoardInfo) obj;

                int cabinetID = info.getBoardNo() - 1;
                int cellCount = info.getCellCount();

                for (int cell = 1; cell <= cellCount; cell++) {
                    int cellID = getCell(cabinetID, cell);
                    controlHeating(cellID, isOpend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取mcu版本号
     *
     * @return
     */
    public int getMcuVersion() {
        // The version byte that the parser stores from the board's 0xB0 and status frames.
        return (int) RuntimeSettings.getScaleFactor();
    }


    /**
     * 获取sdk版本号
     *
     * @return
     */
    public String getSDKVersion() {
        // Fixed string, also logged by the constructor.
        return "1.1.3";
    }


    /**
     * 设置硬件事件监听器
     *
     * @param listener
     */
    public void setOnHardwareEventListener(OnHardwareEventListener listener) {
        operation.setHardwareEventListener(listener);
    }


    /**
     * Walks the boards adding cell counts until the running total reaches cellID. With boards of 4
     * cells (boardNo 1) and 6 cells (boardNo 2), cellID 7 passes 4, stops at 10, and gives
     * cabinetID 2-1 = 1 and cell 7-(10-6) = 3. A cellID above the total matches no board, and the
     * object keeps BoardCellNo's initial field values. It never returns null.
     */
    private BoardCellNo conversionCell(int cellID) {
        BoardCellNo boardCellNo = new BoardCellNo();

        BoardInfo boardInfo;
        int cellCount;
        int cabinetID;
        int cellid;
        int tmpCount = 0;
        for (Object obj : m_boardInfoList) {
            boardInfo = (BoardInfo) obj;

            cellCount = boardInfo.getCellCount();
            tmpCount += cellCount;
            if (tmpCount >= cellID) {
                cabinetID = boardInfo.getBoardNo() - 1;
                cellid = cellID - (tmpCount - cellCount);

                boardCellNo.setCabinetID(cabinetID);
                boardCellNo.setCellID(cellid);

                break;
            }
        }

        return boardCellNo;
    }

    /**
     * Inverse of conversionCell: adds the counts of boards at list positions below cabinetID, then
     * adds cellID. With counts 4 and 6, cabinetID 1 and cellID 3 give 7. It uses list position,
     * not boardNo, so the two round-trip only when each boardNo equals its position plus 1.
     */
    public int getCell(int cabinetID, int cellID) {
        int count = 0;

        for (int i = 0; i < m_boardInfoList.size(); i++) {
            if (i < cabinetID) {
                count += ((BoardInfo) m_boardInfoList.get(i)).getCellCount();
            }

        }

        return cellID + count;
    }

    /**
     * 获取柜子数量
     *
     * @return
     */
    public int getCabinetNum() {
        if (m_boardInfoList == null) {
            return 0;
        }

        return m_boardInfoList.size();
    }


    /**
     * 清除资源
     */
    public void stop() {
        LogUtil.log(TAG, "stop --- ");
        // Clearing the flag lets the context-taking start run again; the queues and message maps
        // are left as they are.
        m_bHasInit = false;
        if (operation != null) {
            operation.shutdownSerial();
        }
    }


    /**
     * 开启 串口日志
     *
     * @param isLog
     */
    public void controlSerialLog(boolean isLog) {
        LogUtil.setPrintLog(isLog);
    }

    @Override
    public void onCellOpenFinish(int cabinetID, int exceptID, boolean b) {
        LogUtil.log(TAG, "onCellOpenFinish --- cabinetID = " + cabinetID + " cellID = " + exceptID + " isSuccess = " + b);
        ControlCommandManager.reset();
        checkCellNextControl();
    }

    public String getCellOpenMessage(int cellId) {
        String ret = null;
        if (m_cellOperMsgMap != null) {
            ret = (String) m_cellOperMsgMap.get(cellId);
        }
        return ret;
    }

    public String getControlCellLightMessage(int cellId) {
        String ret = null;
        if (m_cellLightMsgMap != null) {
            ret = (String) m_cellLightMsgMap.get(cellId);
        }
        return ret;
    }

    public String getControlCellHeatMessage(int cellId) {
        String ret = null;
        if (m_cellHeatMsgMap != null) {
            ret = (String) m_cellHeatMsgMap.get(cellId);
        }
        return ret;
    }

    public String getControlCellCleanseMessage(int cellId) {
        String ret = null;
        if (m_cellDisinfectMsgMap != null) {
            ret = (String) m_cellDisinfectMsgMap.get(cellId);
        }
        return ret;
    }

    /**
     * A null command, or one outside these four, yields null.
     */
    public String getCellControlMessage(int cellId, SerialPortCommand command) {
        String msg = null;
        if (command != null) {
            switch (command) {
                case COMMAND_CONTROL_DOOR:
                    msg = getCellOpenMessage(cellId);
                    break;
                case COMMAND_CONTROL_LIGHT:
                    msg = getControlCellLightMessage(cellId);
                    break;
                case COMMAND_CONTROL_DISINFECT_LIGHT:
                    msg = getControlCellCleanseMessage(cellId);
                    break;
                case COMMAND_CONTROL_HEATING:
                    msg = getControlCellHeatMessage(cellId);
                    break;
            }
        }
        return msg;
    }

    /**
     * 外部了解硬件状态并作出相应动作的接口
     */
    public interface OnHardwareEventListener {
        void onException(HardwareErrorCode errorCode);

        void onExceptionRecover(ErrorRecoverModel errorRecoverModel);

        void onCommandResult(int cellID, boolean isSuccess, String messageID);

        void cellStatusChangedListener(int cellID, SerialPortCommand command, boolean isOpen);

        void feedbackDoorClosed(int cellID);
    }
}
