/*
 * Abstract base for vendor hardware integration. Each public control method posts a Message to an
 * internal Handler, with an operation code in what, a board number in arg1 and a cell number in
 * arg2. handleMessage hands it to the subclass's chooseOperation and passes the int result, with
 * the same board and cell, to setReturnResult. startCouplingTransaction stores the board layout in
 * a static list shared by every instance. The two conversion methods read that list to map between
 * global cell numbers and board-relative ones, so it must be called before either conversion runs.
 */
package com.ralnovo.standard.hardware.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ralnovo.model.AUVBoardCellInit;
import com.ralnovo.model.AUVErrorCode;
import com.ralnovo.model.AUVErrorRecover;
import com.ralnovo.standard.hardware.model.BoardCellNo;

import java.util.List;

/**
 * 厂商硬件对接的核心service基类
 * 所有厂商硬件对接时, 均应该继承自此class
 */
public abstract class HardwareService {

    /**
     * Static, so the most recent startCouplingTransaction call on any instance sets the layout for
     * all.
     */
    private static List<AUVBoardCellInit> boardCellInitList;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The subclass decodes msg.what into an operation. Its result and the original
            // arg1/arg2 go back through setReturnResult, so both hooks see the same board and cell
            // values.
            int result = chooseOperation(msg);
            int boardNo = msg.arg1;
            int cellNo = msg.arg2;
            setReturnResult(boardNo, cellNo, result);
        }
    };

    /**
     * 启动硬件对接事项, 用于初始化硬件信息等操作执行
     */
    public void startCouplingTransaction(String serialPort, List<AUVBoardCellInit> boardCellInitList) {
        HardwareService.boardCellInitList = boardCellInitList;
    }

    /**
     * 开门
     * @param cellNo    格口号
     */
    public void openDoor(int cellNo) {
        // Operation codes: 0 open door, 1 open all doors, 2 open light, 3 close light, 4 open all
        // lights, 5 close all lights, 6 and 7 open and close disinfect, 8 and 9 the all-board
        // forms. Codes 10 to 13 cover indicators and 14 to 17 heating, in the same open, close,
        // open-all, close-all order. Per-cell calls send board 0, and per-board calls send cell 0.
        sendMessage(0, 0, cellNo);
    }

    /**
     * 开所有门
     * @param boardNo    板子号
     */
    public void openAllDoor(int boardNo) {
        sendMessage(1, boardNo, 0);
    }

    /**
     * 开灯
     * @param cellNo    格口号
     */
    public void openLight(int cellNo) {
        sendMessage(2, 0, cellNo);
    }

    /**
     * 开所有灯
     * @param boardNo    板子号
     */
    public void openAllLight(int boardNo) {
        sendMessage(4, boardNo, 0);
    }

    /**
     * 关灯
     * @param cellNo    格口号
     */
    public void closeLight(int cellNo) {
        sendMessage(3, 0, cellNo);
    }

    /**
     * 关所有灯
     * @param boardNo    板子号
     */
    public void closeAllLight(int boardNo) {
        sendMessage(5, boardNo, 0);
    }

    /**
     * 开加热
     * @param cellNo    格口号
     */
    public void openHeating(int cellNo) {
        sendMessage(14, 0, cellNo);
    }

    public void openAllHeating(int boardNo) {
        sendMessage(16, boardNo, 0);
    }

    public void closeHeating(int cellNo) {
        sendMessage(15, 0, cellNo);
    }

    public void closeAllHeating(int boardNo) {
        sendMessage(17, boardNo, 0);
    }

    /**
     * 开指示灯
     * @param cellNo    格口号
     */
    public void openIndicatorLight(int cellNo) {
        sendMessage(10, 0, cellNo);
    }

    public void openAllIndicatorLight(int boardNo) {
        sendMessage(12, boardNo, 0);
    }

    public void closeIndicatorLight(int cellNo) {
        sendMessage(11, 0, cellNo);
    }

    public void closeAllIndicatorLight(int boardNo) {
        sendMessage(13, boardNo, 0);
    }

    /**
     * 开消毒灯
     * @param cellNo    格口号
     */
    public void openDisinfect(int cellNo) {
        sendMessage(6, 0, cellNo);
    }

    /**
     * 开所有消毒灯
     * @param boardNo    板子号
     */
    public void openAllDisinfect(int boardNo) {
        sendMessage(8, boardNo, 0);
    }

    /**
     * 关消毒灯
     * @param cellNo    格口号
     */
    public void closeDisinfect(int cellNo) {
        sendMessage(7, 0, cellNo);
    }

    /**
     * 关所有消毒灯
     * @param boardNo    板子号
     */
    public void closeAllDisinfect(int boardNo) {
        sendMessage(9, boardNo, 0);
    }

    /**
     * 把格口号转换成板子号
     * @param cellNo 格口号
     * @return 板子号对象
     */
    BoardCellNo convertCellNoToBoardCellNo(int cellNo) {
        BoardCellNo boardCellNo = new BoardCellNo();
        // Moves the 1-based global cell to 0-based, then walks the boards in list order, summing
        // their cell counts until the cell falls inside one. Example: boards (1, 24 cells) and (2,
        // 12 cells) with cell 30 give 29; 29 is not below 24, but it is below 36, so the result is
        // board 2, cell 29 - 24 + 1 = 6.
        cellNo--;
        int oldIndex = 0;
        int index = 0;
        for (AUVBoardCellInit boardCellInit : boardCellInitList) {
            oldIndex = index;
            index += boardCellInit.getCellCount();
            if (cellNo < index) {
                boardCellNo.setBoardNo(boardCellInit.getBoardNo());
                boardCellNo.setCellNo(cellNo - oldIndex + 1);
                break;
            }
        }
        // If the cell lies beyond the total cell count, no board matches and the object comes back
        // without its fields set. A null list from a missing startCouplingTransaction throws
        // NullPointerException.
        return boardCellNo;
    }

    /**
     * 把板子号转换成格口号
     * @param boardNo   板子号
     * @param cellNo    格口号
     * @return BoardCellNo 板子号对象
     */
    BoardCellNo convertBoardCellNoToCellNo(int boardNo, int cellNo) {
        BoardCellNo boardCellNo = new BoardCellNo();
        int index = 0;
        AUVBoardCellInit boardInfo;
        // Walks the list in order, adding the cell counts of boards numbered below boardNo. It
        // stops at the matching board or at the first higher-numbered one, so it relies on the
        // list being in ascending board order. Example: with boards (1, 24) and (2, 12), board 2,
        // cell 6 gives 24 + 6 = 30. The result holds the board number and the global cell number;
        // for an unknown board, it comes back without its fields set.
        for (int i = 0; i < boardCellInitList.size(); i++) {
            boardInfo = boardCellInitList.get(i);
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
     * 发送硬件对接结果
     */
    public interface ResultListener {

        // 异常恢复
        void onExceptionRecover(AUVErrorRecover errorRecover);

        void onException(AUVErrorCode errorCode);

        void feedbackDoorClosedListener(int cellNo);

        void resultListener(int boardNo, int cellNo, boolean result, String errMsg);

    }

    /**
     * 获取硬件对接中内容的抽象方法
     */
    protected abstract int chooseOperation(Message msg);

    /**
     * 获取硬件对接结果消息回调的抽象方法
     */
    protected abstract void setReturnResult(int boardNo, int cellNo, int result);

    // what 为操作类型, arg1 为板子号, arg2 为格口号
    private void sendMessage(int what, int boardNo, int cellNo) {
        // obtainMessage takes a pooled Message already targeted at mHandler. sendMessage only
        // enqueues it, so every control method returns before the operation runs and gives no
        // result to its caller.
        Message mMessage = mHandler.obtainMessage();
        mMessage.what = what;
        mMessage.arg1 = boardNo;
        mMessage.arg2 = cellNo;
        mHandler.sendMessage(mMessage);
    }

    /**
     * @param onHardwareResultListener 硬件对接结果接口
     */
    public abstract void setOnHardwareEventListener(ResultListener onHardwareResultListener);
}
