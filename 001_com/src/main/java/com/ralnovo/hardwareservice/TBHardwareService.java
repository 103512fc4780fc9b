/*
 * Drives the board through the SerialOperation singleton. startCouplingTransaction initialises the
 * serial link, and setOnHardwareEventListener stores the ResultListener. chooseOperation turns a
 * Message's operation code into one SerialOperation call and returns that call's integer result.
 * setReturnResult turns such a result into a status and text for the stored listener, so the
 * listener must be set before any result is reported. A positive cell number is converted to a
 * board/cell pair both before a call and before a report.
 */
package com.ralnovo.hardwareservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import com.ralnovo.model.AUVBoardCellInit;
import com.dalvotec.lynn.sell.serial.SerialOperation;

import java.util.List;

import com.ralnovo.standard.hardware.model.BoardCellNo;

public class TBHardwareService extends HardwareService {
    private Context context;
    private SerialOperation service;
    private ResultListener resultListener;
    @SuppressLint("StaticFieldLeak")
    private static TBHardwareService instance;

    /**
     * Public, so code can build separate instances that bypass the shared one from getInstance.
     */
    public TBHardwareService(Context context) {
        this.context = context;
        service = SerialOperation.getInstanceof();
    }

    public static TBHardwareService getInstance(Context context) {
        if (instance == null) {
            instance = new TBHardwareService(context);
        }
        return instance;
    }

    /**
     * tb单独写的service 要启用serialOperation
     **/
    @Override
    public void startCouplingTransaction(String serialPort, List<AUVBoardCellInit> boardInfoList) {
        super.startCouplingTransaction(serialPort, boardInfoList);
        // Runs on every call; unlike StandardBoardService, there is no guard against starting
        // twice.
        service.initSerial(context, "TB_APP_KEY_PLACEHOLDER", 200);
    }

    /**
     * 建立一个结果监听器
     **/
    @Override
    public void setOnHardwareEventListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected int chooseOperation(Message msg) {
        int boardNo = msg.arg1;
        int cellNo = msg.arg2;

        // A cell number of 0 or less is left alone, so whole-board codes keep the board number
        // from arg1. A positive cell number replaces both values with the converted pair.
        if (cellNo > 0){
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
            boardNo = boardCellNo.getBoardNo();
            cellNo = boardCellNo.getCellNo();
        }
        // Same codes as StandardBoardService, except that indicator-light codes 10–13 fall to the
        // default and return -1. Whole-board codes pass only the board number.
        switch (msg.what) {
            case 0:
                return service.openSnackCell(boardNo, cellNo);
            case 1:
                return service.openEntireCell(boardNo);
            case 2:
                return service.openCellLight(boardNo, cellNo);
            case 3:
                return service.closeCellLight(boardNo, cellNo);
            case 4:
                return service.openEntireLight(boardNo);
            case 5:
                return service.closeEntireLight(boardNo);
            case 14:
                return service.openCellHeat(boardNo, cellNo);
            case 15:
                return service.closeCellHeat(boardNo, cellNo);
            case 16:
                return service.openEntireHeat(boardNo);
            case 17:
                return service.closeEntireHeat(boardNo);
            case 6:
                return service.openCellCleanse(boardNo, cellNo);
            case 7:
                return service.closeCellCleanse(boardNo, cellNo);
            case 8:
                return service.openEntireCleanse(boardNo);
            case 9:
                return service.closeEntireCleanse(boardNo);
            default:
                return -1;
        }
    }

    /**
     * 返回最终结果
     */
    @Override
    protected void setReturnResult(int boardNo, int cellNo, int result) {

        boolean status = false;
        String msg;

        // 0 is the only success; 1 means a cell is already opening, 2 means a parameter error, and
        // anything else is another error. For example, result=2 gives status false with the
        // parameter-error text.
        switch (result) {
            case 0:
                status = true;
                msg = "执行成功";
                break;
            case 1:
                msg = "失败，有格子正在打开";
                break;
            case 2:
                msg = "参数有错误";
                break;
            default:
                msg = "其他错误";
                break;
        }
        if (cellNo > 0){
            BoardCellNo boardCellNo = convertCellNoToBoardCellNo(cellNo);
            boardNo = boardCellNo.getBoardNo();
            cellNo = boardCellNo.getCellNo();
        }
        resultListener.resultListener(boardNo, cellNo, status, msg);
    }
}
