package com.ralnovo.hardwareservice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ralnovo.annotation.Constant;
import com.ralnovo.model.BoardInfo;

import java.util.List;

import net.zenretia.hardware.model.BoardCellNo;

/**
 * Base class that queues hardware operations as Handler messages. Subclasses map the message codes
 * to hardware calls and report the results.
 */
public abstract class HardwareService {

    private List<BoardInfo> boardInfoList;

    //交互，点对点关联
    public void  startCouplingTransaction(String serialPort, List<BoardInfo> boardInfoList) {
        // The order of this list defines the global cell numbering used by both conversion
        // methods.
        this.boardInfoList = boardInfoList;
    }

    //发送信息给handler
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Runs on the thread the handler was bound to. The code returned by chooseOperation is
            // passed to setReturnResult.
            int result = chooseOperation(msg);
            int boardNo = msg.arg1;
            int cellNo = msg.arg2;
            //post 结果
            setReturnResult(boardNo, cellNo, result);
        }
    };

    /**
     * Codes: doors 0-1, light 2-5, disinfect 6-9, indicator 10-13, heating 14-17. Each group is
     * open-cell, close-cell, open-all, close-all, except doors.
     */
    private void sendMessage(@Constant int what, int boardNo, int cellNo) {
        Message mMessage = mHandler.obtainMessage();
        mMessage.what = what;
        mMessage.arg1 = boardNo;
        mMessage.arg2 = cellNo;
        mHandler.sendMessage(mMessage);
    }
    //开门，关门
    protected void openDoor(int boardNo, int cellNo) {
        sendMessage(0, boardNo, cellNo);
    }

    protected void openAllDoor(int boardNo) {
        // All-cell operations send cellNo 0, and subclasses treat 0 as "no single cell".
        sendMessage(1, boardNo, 0);

    }
    //开灯，关灯

    protected void openLight(int boardNo, int cellNo) {
        sendMessage(2, boardNo, cellNo);
    }

    protected void openAllLight(int boardNo) {
        sendMessage(4, boardNo, 0);
    }

    protected void closeLight(int boardNo, int cellNo){
        sendMessage(3, boardNo, cellNo);
    }

    protected void closeAllLight(int boardNo){
        sendMessage(5, boardNo, 0);
    }
   //开启加热，关闭加热
    protected void openHeating (int boardNo, int cellNo){
        sendMessage(14, boardNo, cellNo);
    }

    protected void openAllHeating (int boardNo){
        sendMessage(16, boardNo, 0);
    }

    protected void closeHeating (int boardNo, int cellNo){
        sendMessage(15, boardNo, cellNo);
    }

    protected void closeAllHeating(int boardNo){
        sendMessage(17, boardNo, 0);
    }
    //开启指示灯，关闭指示灯
    protected void openIndicatorLight (int boardNo, int cellNo){
        sendMessage(10, boardNo, cellNo);
    }

    protected void openAllIndicatorLight (int boardNo){
        sendMessage(12, boardNo, 0);
    }

    protected void closeIndicatorLight (int boardNo, int cellNo){
        sendMessage(11, boardNo, cellNo);
    }

    protected void closeAllIndicatorLight (int boardNo){
        sendMessage(13, boardNo, 0);
    }

    //开启消毒，关闭消毒
    protected void openDisinfect (int boardNo, int cellNo){
        sendMessage(6, boardNo, cellNo);
    }

    protected void openAllDisinfect (int boardNo){
        sendMessage(8, boardNo, 0);
    }
    protected void closeDisinfect (int boardNo, int cellNo){
        sendMessage(7, boardNo, cellNo);
    }
    protected void closeAllDisinfect(int boardNo){
        sendMessage(9, boardNo, 0);
    }

    protected abstract int chooseOperation(Message msg);

    /**
     * 返回最终结果
     */
    public abstract void setOnHardwareEventListener(ResultListener resultListener);

    /**
     * 返回信息
     * (int boardId, int cellNo  板子编号, 格子编号
     * boolean status,  操作是否成功
     * String msg)  结果信息
     */
    public interface ResultListener {
        //返回操作格子的结果
        void resultListener(int boardId, int cellNo, boolean status, String msg);
        //返回关闭格子状态
        void feedbackDoorClosedListener(int cellNo);
    }

    protected abstract void setReturnResult(int boardNo, int cellNo, int result);
    //将格子编号转换为  大小格子  单位板子编号
    BoardCellNo convertCellNoToBoardCellNo(int cellNo) {
        // Converts a global 1-based cell number to a board and its local cell. Example: with
        // boards of 10 and 8 cells, cellNo 12 gives mCellNo 11, which lands on the second board at
        // local cell 11-10+1=2. A number beyond the total leaves the result unset.
        BoardCellNo cellNoResult = new BoardCellNo();
        int sum = 0;
        int sumPre;
        int mCellNo = cellNo - 1;
        for (BoardInfo boardInfo : boardInfoList) {
            sumPre = sum;
            sum = sum + boardInfo.getCellCount();
            if (mCellNo < sum) {
                cellNoResult.setBoardNo(boardInfo.getBoardNo());
                cellNoResult.setCellNo((mCellNo - sumPre + 1));
                break;
            }
        }
        return cellNoResult;
    }

    BoardCellNo convertBoardCellNoToCellNo(int boardNo, int cellNo) {
        // Reverse mapping: adds up the cell counts of boards with smaller numbers until the
        // matching board is reached. Example: board 2, cell 2, after a 10-cell board 1, gives 12.
        // The list must be in ascending boardNo order.
        BoardCellNo boardCellNoResult = new BoardCellNo();
        int sum = 0;
        BoardInfo boardInfo;
        for (int i = 0; i < boardInfoList.size(); i++) {
            boardInfo = boardInfoList.get(i);
            if (boardNo > boardInfo.getBoardNo()) {
                sum += boardInfo.getCellCount();
            } else if (boardNo == boardInfo.getBoardNo()) {
                boardCellNoResult.setBoardNo(boardNo);
                boardCellNoResult.setCellNo(sum + cellNo);
                break;
            } else {
                // A larger board number ends the scan, and an unknown board leaves the result
                // unset.
                break;
            }
        }
        return boardCellNoResult;
    }
}
