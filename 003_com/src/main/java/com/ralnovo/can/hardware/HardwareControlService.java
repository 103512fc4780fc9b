package com.ralnovo.can.hardware;

import com.ralnovo.can.hardware.model.BoardCellNo;
import com.ralnovo.can.hardware.model.BoardInfo;
import com.ralnovo.can.hardware.model.ErrorRecoverModel;
import com.ralnovo.can.hardware.model.HardwareErrorCode;
import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.listener.CellStatusListener;
import com.dalvotec.lynn.sell.serial.SerialOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that maps flat cell numbers onto boards and queues door openings so only
 * one runs at a time.
 */
public class HardwareControlService implements CellStatusListener {

	private static HardwareControlService service = new HardwareControlService();

	private List<BoardInfo> m_boardInfoList = new ArrayList<>();

	private SerialOperation operation = SerialOperation.getInstanceof();

	/**
	 * Raw list of boxed Integer cell numbers; the head is the door currently being opened.
	 */
	private List m_openCellList = new ArrayList<>();

	private HardwareControlService() {
	}

	public static HardwareControlService getInstance() {
		return service;
	}

	/**
	 * Boards are appended, not replaced, so calling start twice duplicates every board in the
	 * mapping.
	 */
	public void start(String serialPort, List<BoardInfo> boardInfoList, boolean isMulticast) {
		operation.initSerial(serialPort);
		int cabinetPollingNum = 0;

		if (null != boardInfoList) {
			for (BoardInfo boardInfo : boardInfoList) {
				this.m_boardInfoList.add(boardInfo);

				// Polling count is the largest board's cell count in groups of eight, rounded up:
				// 20 cells gives 2 plus 1, so 3.
				int i = boardInfo.getCellCount() / 8;
				if (boardInfo.getCellCount() % 8 != 0)
					i++;
				if (i > cabinetPollingNum)
					cabinetPollingNum = i;
			}
			// The cabinet count is the list size, not the largest board number.
			operation.setCabinetNum(boardInfoList.size());
			operation.setCabinetPollingNum(cabinetPollingNum);
		}
		operation.setCellStatusListener(this);
	}

	/**
	 * Queues every cell; in debug mode nothing is sent and the queue only grows.
	 */
	public void openDoor(int... cell) {
		for (int i : cell) {
			m_openCellList.add(i);
		}
		if (!RuntimeSettings.isDebugEnabled()) {
			// Only the head is sent here; the rest go out one by one from onCellOpenFinish.
			openNextDoorCell();
		}
	}

	private void openNextDoorCell() {
		if (m_openCellList.size() > 0) {
			try {
				// If the cell lies beyond all boards, conversionCell returns cabinet 0 and cell 0
				// rather than null, so the command still goes out.
				BoardCellNo boardCellNo = conversionCell((int) m_openCellList.get(0));
				if (null != boardCellNo) {
					operation.openSnackCell(boardCellNo.getCabinetID(), boardCellNo.getCellID());
				}
				// Removed only after the send returns; if it throws, the head stays and is retried
				// on the next trigger.
				m_openCellList.remove(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void controlDisinfectLight(int cellNo, boolean isOpen) {
		BoardCellNo boardCellNo = conversionCell(cellNo);
		if (isOpen) {
			operation.openCellCleanse(boardCellNo.getCabinetID(), boardCellNo.getCellID());
		} else {
			operation.closeCellCleanse(boardCellNo.getCabinetID(), boardCellNo.getCellID());
		}
	}

	public void controlLight(int cellNo, boolean isOpen) {
		BoardCellNo boardCellNo = conversionCell(cellNo);
		if (isOpen) {
			operation.openCellLight(boardCellNo.getCabinetID(), boardCellNo.getCellID());
		} else {
			operation.closeCellLight(boardCellNo.getCabinetID(), boardCellNo.getCellID());
		}
	}

	public void controlHeating(int cellNo, boolean isOpen) {
		BoardCellNo boardCellNo = conversionCell(cellNo);
		if (isOpen) {
			operation.openCellHeat(boardCellNo.getCabinetID(), boardCellNo.getCellID());
		} else {
			operation.closeCellHeat(boardCellNo.getCabinetID(), boardCellNo.getCellID());
		}
	}

	/**
	 * Shares the heating channel, so toggling an indicator also toggles heating for that cell.
	 */
	public void controlIndicatorLight(int cellNo, boolean isOpen) {
		// 指示灯走加热通道
		BoardCellNo boardCellNo = conversionCell(cellNo);
		if (isOpen) {
			operation.openCellHeat(boardCellNo.getCabinetID(), boardCellNo.getCellID());
		} else {
			operation.closeCellHeat(boardCellNo.getCabinetID(), boardCellNo.getCellID());
		}
	}

	/**
	 * Cabinet ids are zero based: board number 1 maps to cabinet 0.
	 */
	public void openAllDoor() {
		for (BoardInfo boardInfo : this.m_boardInfoList) {
			operation.openEntireCell(boardInfo.getBoardNo() - 1);
		}
	}

	public void controlAllLight(boolean isOpen) {
		for (BoardInfo boardInfo : this.m_boardInfoList) {
			int cabinetId = boardInfo.getBoardNo() - 1;
			if (isOpen) {
				operation.openEntireLight(cabinetId);
			} else {
				operation.closeEntireLight(cabinetId);
			}
		}
	}

	public void controlAllDisinfectLight(boolean isOpen) {
		for (BoardInfo boardInfo : this.m_boardInfoList) {
			int cabinetId = boardInfo.getBoardNo() - 1;
			if (isOpen) {
				operation.openEntireCleanse(cabinetId);
			} else {
				operation.closeEntireCleanse(cabinetId);
			}
		}
	}

	public void controlAllIndicatorLight(boolean isOpen) {
		// 指示灯走加热通道
		for (BoardInfo boardInfo : this.m_boardInfoList) {
			// Ignores isOpen and always switches the heating channel on.
			operation.openEntireHeat(boardInfo.getBoardNo() - 1);
		}
	}

	public void controlAllHeating(boolean isOpen) {
		for (BoardInfo boardInfo : this.m_boardInfoList) {
			int cabinetId = boardInfo.getBoardNo() - 1;
			if (isOpen) {
				operation.openEntireHeat(cabinetId);
			} else {
				operation.closeEntireHeat(cabinetId);
			}
		}
	}

	public int getMcuVersion() {
		return (int) RuntimeSettings.getScaleFactor();
	}

	public String getSDKVersion() {
		return "1.0.3";
	}

	public void setOnHardwareEventListener(OnHardwareEventListener listener) {
		operation.setHardwareEventListener(listener);
	}

	/**
	 * Cells are numbered from 1 across boards in list order; with boards of 10 and 8 cells, cell
	 * 13 maps to cabinet board2-1, cell 3.
	 */
	private BoardCellNo conversionCell(int cell) {
		BoardCellNo boardCellNo = new BoardCellNo();
		int size = 0;
		for (BoardInfo boardInfo : this.m_boardInfoList) {
			int cellCount = boardInfo.getCellCount();
			size += cellCount;
			if (size >= cell) {
				boardCellNo.setCabinetID(boardInfo.getBoardNo() - 1);
				boardCellNo.setCellID(cell - (size - cellCount));
				break;
			}
		}
		return boardCellNo;
	}


	/**
	 * Inverse of conversionCell by list position, not board number: cabinet 1 cell 3 with a first
	 * board of 10 gives 13.
	 */
	public int getCell(int cabinetId, int cellId) {
		int size = 0;
		for (int i = 0; i < m_boardInfoList.size(); i++) {
			if (i < cabinetId) {
				BoardInfo boardInfo = m_boardInfoList.get(i);
				size += boardInfo.getCellCount();
			}
		}
		return size + cellId;
	}


	@Override
	public void onCellOpenFinish(int cabinetID, int cellID, boolean isOpened) {
		openNextDoorCell();
	}

	/**
	 * Callbacks use flat cell numbers, not cabinet and cell pairs.
	 */
	public interface OnHardwareEventListener {
		void feedbackDoorClosed(int cellNo);

		void onException(HardwareErrorCode errorCode);

		void onExceptionRecover(ErrorRecoverModel recoverModel);

		void onCommandResult(int cellNo, boolean success);
	}
}
