/*
 * Base class for board back ends. It turns each door, light, heating, indicator and disinfect
 * request into an Android Message that holds a command code (what), a board number (arg1) and a
 * cell number (arg2), and it queues that message on an internal Handler. The Handler later calls
 * the subclass's chooseOperation on its looper thread and passes the returned code, with the same
 * board and cell numbers, to setReturnResult. Subclasses report outcomes and errors to a
 * ResultListener registered through setOnHardwareEventListener. startCouplingTransaction stores
 * the board layout in a static list, which the two conversion helpers use to translate between a
 * running cell number across all boards and a board number plus an in-board cell number.
 */
package com.ralnovo.hardwareservice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ralnovo.annotation.Constant;
import com.ralnovo.model.AUVBoardCellInit;
import com.ralnovo.model.AUVErrorCode;
import com.ralnovo.model.AUVErrorRecover;
import com.ralnovo.standard.hardware.model.BoardCellNo;

import java.util.List;

import static com.ralnovo.annotation.Constant.*;

/**
 * 对外提供接口包含
 *
 * 1. 开门服务(全部&单独)
 * 2. 消毒照明开关服务(全部&单独)
 * 3. 照明开关服务(全部&单独)
 * 4. 加热灯开关服务(全部&单独)
 * 5. 指示灯开关服务(全部&单独)
 *
 */
public abstract class HardwareService {

    /**
     * 板号与格口数配置
     */
    private static List<AUVBoardCellInit> boardCellInitList;

    /**
     * 子类需要重写,初始化串口等操作
     *
     * @param boardCellInitList 配置信息
     * @param serialPort        串口
     */
    public void startCouplingTransaction(String serialPort, List<AUVBoardCellInit> boardCellInitList) {
        // The field is static, so it is shared by all subclass instances and the list from the
        // most recent call is the one in use. Until this method has been called, both conversion
        // helpers below throw NullPointerException on the null list.
        HardwareService.boardCellInitList = boardCellInitList;
    }

    /**
     * 开指定格口的门
     *
     * @param cellNo 格口号
     */
    public void openDoor(int cellNo) {
        // Every public single-cell method sends board number 0 and passes the cell number through
        // unchanged for the subclass to interpret.
        sendMessage(OPEN_DOOR_COMMAND, 0, cellNo);
    }


    /**
     *
     * 开全部格口的门
     */
    public void openAllDoor() {
        // Requests that target all cells send 0 for both the board number and the cell number.
        sendMessage(OPEN_ALL_DOOR_COMMAND, 0, 0);
    }


    //==================================================
    //== 2.1==========照明开关服务(单格开关，全板开关) ==========
    //==================================================


    /**
     * 开指定格口灯
     *
     * @param cellNo 格口号
     */
    public void openLight(int cellNo) {
        sendMessage(OPEN_LIGHT_COMMAND, 0, cellNo);
    }

    /**
     * 开全板灯
     */
    public void openAllLight() {
        sendMessage(OPEN_ALL_LIGHT_COMMAND, 0, 0);
    }

    /**
     * 关指定格口灯
     *
     * @param cellNo 格口号
     */
    public void closeLight(int cellNo) {
        sendMessage(CLOSE_LIGHT_COMMAND, 0, cellNo);
    }

    /**
     * 关全板灯
     */
    public void closeAllLight() {
        sendMessage(CLOSE_ALL_LIGHT_COMMAND, 0, 0);
    }

    //==================================================
    //=== 2.4 =========加热灯开关服务(单格开关，全板开关) ==========
    //==================================================

    /**
     * 开指定格口加热
     *
     * @param cellNo 格口号
     */
    public void openHeating(int cellNo) {
        sendMessage(OPEN_HEATING_COMMAND, 0, cellNo);
    }

    /**
     * 开全板加热
     */
    public void openAllHeating() {
        sendMessage(OPEN_ALL_HEATING_COMMAND, 0, 0);
    }

    /**
     * 关指定格口加热
     *
     * @param cellNo 格口号
     */
    public void closeHeating(int cellNo) {
        sendMessage(CLOSE_HEATING_COMMAND, 0, cellNo);
    }

    /**
     * 关全板加热
     */
    public void closeAllHeating() {
        sendMessage(CLOSE_ALL_HEATING_COMMAND, 0, 0);
    }

    //==================================================
    //=== 2.5 =========指示灯开关服务(单格开关，全板开关) ==========
    //==================================================

    /**
     * 开指定格口指示灯
     *
     * @param cellNo 格口号
     */
    public void openIndicatorLight(int cellNo) {
        sendMessage(OPEN_INDICATOR_LIGHT_COMMAND, 0, cellNo);
    }

    /**
     * 开全板指示灯
     */
    public void openAllIndicatorLight() {
        sendMessage(OPEN_ALL_INDICATOR_LIGHT_COMMAND, 0, 0);
    }

    /**
     * 关指定格口指示灯
     *
     * @param cellNo 格口号
     */
    public void closeIndicatorLight(int cellNo) {
        sendMessage(CLOSE_INDICATOR_LIGHT_COMMAND, 0, cellNo);
    }

    /**
     * 关全板指示灯
     */
    public void closeAllIndicatorLight() {
        sendMessage(CLOSE_ALL_INDICATOR_LIGHT_COMMAND, 0, 0);
    }

    //==================================================
    //=== 2.2 =========消毒照明开关服务(单格开关，全板开关) =======
    //==================================================


    /**
     * 开指定格口消毒灯
     *
     * @param cellNo 格口号
     */
    public void openDisinfect(int cellNo) {
        sendMessage(OPEN_DISINFECT_LIGHT_COMMAND, 0, cellNo);
    }

    /**
     * 开全板消毒灯
     */
    public void openAllDisinfect() {
        sendMessage(OPEN_ALL_DISINFECT_LIGHT_COMMAND, 0, 0);
    }


    /**
     * 关指定格口消毒灯
     *
     * @param cellNo 格口号
     */
    public void closeDisinfect(int cellNo) {
        sendMessage(CLOSE_DISINFECT_LIGHT_COMMAND, 0, cellNo);
    }

    /**
     * 关全板消毒灯
     */
    public void closeAllDisinfect() {
        sendMessage(CLOSE_ALL_DISINFECT_LIGHT_COMMAND, 0, 0);
    }


    /**
     * The Handler is created with the no-argument constructor, so it binds to the Looper of the
     * thread that constructs the instance. That thread must have a Looper, and chooseOperation
     * runs on it rather than on the caller's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // chooseOperation runs first. Its return value, together with the message's own board
            // and cell numbers, is then passed to setReturnResult.
            int result = chooseOperation(msg);
            int boardNo = msg.arg1;
            int cellNo = msg.arg2;
            //post 结果
            setReturnResult(boardNo, cellNo, result);
        }
    };

    /**
     * 发送消息
     *
     * @param boardNo
     * @param cellNo
     * @param command
     */
    private void sendMessage(@Constant int command, int boardNo, int cellNo) {
        // obtainMessage takes a pooled Message that already targets mHandler. Sending it adds it
        // to the queue, so requests are handled one at a time in the order they were sent.
        Message mMessage = mHandler.obtainMessage();
        mMessage.what = command;
        mMessage.arg1 = boardNo;
        mMessage.arg2 = cellNo;
        mHandler.sendMessage(mMessage);
    }
    //开门，关门
    protected void openDoor(int boardNo, int cellNo) {
        // These protected overloads carry a real board number and use literal codes equal to the
        // Constant values: 0 opens one door, 1 opens all doors, 2 and 3 turn a light on and off, 4
        // and 5 do so for all lights, 6 to 9 cover disinfect, 10 to 13 cover the indicator and 14
        // to 17 cover heating.
        sendMessage(0, boardNo, cellNo);
    }

    protected void openAllDoor(int boardNo) {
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

    /**
     * 按指令执行操作
     */
    protected abstract int chooseOperation(Message msg);

    /**
     * 返回最终结果
     */
    public abstract void setOnHardwareEventListener(ResultListener resultListener);

    /**
     * Receives chooseOperation's result for the same board and cell after each message is handled.
     */
    protected abstract void setReturnResult(int boardNo, int cellNo, int result);


    /**
     * 结果集接口
     */
    public interface ResultListener {
        //返回操作格子的结果
        void resultListener(int boardId, int cellNo, boolean status, String msg);

        void feedbackDoorClosedListener(int cellId);

        //
        //==================================================
        //============== 3.1 =异常服务 通知 ==================
        //==================================================


        /**
         * 异常状态提醒
         *
         *
         * @param auvErrorCode 异常代码
         */
        public void onException(AUVErrorCode auvErrorCode);

        /**
         * 异常恢复状态提醒
         *
         * @param auvErrorRecover 异常恢复状态
         */
        public void onExceptionRecover(AUVErrorRecover auvErrorRecover);

        //==================================================
        //========== 3.2 =服务结果 通知(单格开关，全板开关) ==========
        //==================================================

        /**
         * 结果状态监听
         *
         * @param status    格口号
         * @param isSuccess 是否成功
         */
        public void resultListener(int status, boolean isSuccess);
    }


    /**
     * 逻辑板格口号转实际格口号
     *
     * @param cellNo 逻辑板格口号
     * @return 实际格口号
     */
    BoardCellNo convertCellNoToBoardCellNo(int cellNo) {

        BoardCellNo boardCellNo = new BoardCellNo();

        // The input cell number is 1-based. Shifting it to 0-based lets the running total of cell
        // counts act as an exclusive upper bound for each board. An input of 0 becomes -1, which
        // maps to cell 0 of the first board that has any cells.
        cellNo = cellNo - 1;
        //终点格口号
        int endCellNo = 0;
        //前一个格口号
        int oldEndCellNo = 0;
        for (AUVBoardCellInit info : boardCellInitList) {
            oldEndCellNo = endCellNo;
            endCellNo = endCellNo + info.getCellCount();
            // Boards are tried in list order, not by board number. For example, with boards [1: 10
            // cells, 2: 8 cells] and cellNo 13, index 12 fails against a total of 10 and then
            // passes against 18, giving board 2 and cell 12 - 10 + 1 = 3.
            if (cellNo < endCellNo) {
                boardCellNo.setBoardNo(info.getBoardNo());
                boardCellNo.setCellNo(cellNo - oldEndCellNo + 1);
                return boardCellNo;
            }
        }

        // Reached when the cell number is larger than the total of all cell counts. In that case
        // neither the board number nor the cell number is set.
        return boardCellNo;
    }

    /**
     * 实际板号与格口号转逻辑格口号
     *
     * @param boardNo 板号
     * @param cellNo 板内格口号
     * @return 逻辑格口号
     */
    BoardCellNo convertBoardCellNoToCellNo(int boardNo, int cellNo) {
        BoardCellNo boardCellNo = new BoardCellNo();

        // Running total of the cell counts of all boards listed before the target board.
        int sumNum = 0;
        //每个格口号间隔差距
        for (int i = 0; i < boardCellInitList.size(); i++) {
            // The loop adds up entries with a smaller boardNo and stops at the first entry whose
            // boardNo is equal or larger. The list must therefore be in ascending boardNo order
            // for the total to be correct.
            AUVBoardCellInit info = boardCellInitList.get(i);
            //输入板号大于当前索引板号
            if (boardNo > info.getBoardNo()) {
                //从头开始累加
                sumNum += info.getCellCount();
            } else {
                // For example, board 2 cell 3 with [1: 10, 2: 8] gives 10 + 3 = 13, which is the
                // inverse of the other helper. If the board is missing from the list, nothing is
                // set, and cellNo is never checked against that board's cell count.
                if (boardNo == info.getBoardNo()) {
                    boardCellNo.setBoardNo(boardNo);
                    boardCellNo.setCellNo(sumNum + cellNo);
                }
                break;
            }
        }

        // If boardNo is larger than every entry, the loop ends without a match and the object is
        // returned with no values set.
        return boardCellNo;
    }


}
