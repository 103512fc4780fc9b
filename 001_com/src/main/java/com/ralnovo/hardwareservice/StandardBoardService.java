/*
 * Adapts the HardwareControlService singleton to the HardwareService contract.
 * startCouplingTransaction starts that service once per process. chooseOperation turns an
 * operation code carried in a Message into a door, light, disinfect-light, indicator-light or
 * heating call. The registered listener relays command results and door-closed events to a
 * ResultListener with a status text. Results reach the caller only through that listener, so
 * chooseOperation returns -1 for every code and setReturnResult does nothing.
 */
package com.ralnovo.hardwareservice;

import android.content.Context;
import android.os.Message;

import com.ralnovo.model.AUVBoardCellInit;

import java.util.List;

import net.zenretia.hardware.HardwareControlService;
import com.ralnovo.standard.hardware.model.BoardCellNo;
import net.zenretia.hardware.model.DoorStatus;
import com.ralnovo.standard.hardware.model.HardwareErrorCode;
import net.zenretia.hardware.model.HardwareTestResult;
import net.zenretia.hardware.service.SerialPortCommand;

public class StandardBoardService extends HardwareService {
    private Context context;
    private HardwareControlService service;
    private static StandardBoardService instance;
    /**
     * Static, so the control service is started at most once per process. Nothing here resets it,
     * so a later call with a different port or board list only reaches the superclass.
     */
    private static boolean isStartPYCouplingTransaction = false;

    private StandardBoardService(Context context) {
        this.context = context;
        service = HardwareControlService.getInstance();
    }

    /**
     * The context from the first call is the one kept; contexts passed on later calls are ignored.
     */
    public static StandardBoardService getInstance(Context context) {
        if (instance == null) {
            instance = new StandardBoardService(context);
        }
        return instance;
    }

    @Override
    public void startCouplingTransaction(String serialPort, List<AUVBoardCellInit> boardInfoList) {
        super.startCouplingTransaction(serialPort, boardInfoList);
        if (!isStartPYCouplingTransaction) {
            service.start(serialPort, AUVBoardCellInit.castList(boardInfoList), true);
            isStartPYCouplingTransaction = true;
        }
    }

    @Override
    public void setOnHardwareEventListener(ResultListener resultListener) {
        // Each call registers a new anonymous listener, and each listener has its own msg state,
        // which starts at the failure text.
        service.setOnHardwareEventListener(new HardwareControlService.OnHardwareEventListener() {
            // Shared across callbacks. onException overwrites it with "code:message", so the next
            // failed command reports that error text, while a successful command replaces it with
            // the success text.
            String msg = "执行失败";

            // 主板指令操作结果通知
            //  对硬件操作的结果进行返回
            @Override
            public void onCommandResult(int boardNo, int cellNo, boolean result, SerialPortCommand command) {
                if (result) {
                    msg = "执行成功";
                }
                // The board and cell numbers are converted through the superclass before they are
                // reported.
                BoardCellNo boardCellNo = convertBoardCellNoToCellNo(boardNo, cellNo);
                boardNo = boardCellNo.getBoardNo();
                cellNo = boardCellNo.getCellNo();

                //返回结果
                resultListener.resultListener(boardNo, cellNo, result, msg);
                // The text goes back to the failure default, so a later failure is not reported
                // with this success text.
                msg = "执行失败";
            }

            // 主板状态检测通知
            //  返回板子编号 和 主板是否存在List
            @Override
            public void onBoardCheck(List<Integer> existBoardNumberList) {
            }

            // 硬件检测结果通知
            @Override
            public void onHardwareTestResult(HardwareTestResult result) {
            }

            // 格子门状态变化通知
            @Override
            public void onDoorStatusChanged(int cellNo, DoorStatus status) {
            }

            // 返回格子门关闭状态
            @Override
            public void feedbackDoorClosed(int cellNo) {
                // Unlike command results, the cell number is passed on as received, without
                // conversion.
                resultListener.feedbackDoorClosedListener(cellNo);
            }

            // 硬件异常事件通知
            @Override
            public void onException(HardwareErrorCode error) {
                // Only stores the text. Nothing is reported until the next onCommandResult, which
                // shows it only if that command fails.
                msg = error.getErrorCode() + ":" + error.getErrorMessage();
            }

        });
    }

    /**
     * 依据what 去执行命令
     *
     * @param msg
     */
    @Override
    protected int chooseOperation(Message msg) {
        // arg1 is not read; cell-level calls get arg2 unchanged, with no board conversion.
        int cellNo = msg.arg2;
        // 0 opens one door and 1 opens all doors. After that the codes come in on/off pairs, first
        // for one cell and then for all cells: 2–5 main lights, 6–9 disinfect lights, 10–13
        // indicator lights, 14–17 heating. For example, what=7 with arg2=3 turns off the disinfect
        // light of cell 3. Any other code does nothing.
        switch (msg.what) {
            case 0:
                service.openDoor(cellNo);
                break;
            case 1:
                service.openAllDoor();
                break;
            case 2:
                service.controlLight(cellNo, true);
                break;
            case 3:
                service.controlLight(cellNo, false);
                break;
            case 4:
                service.controlAllLight(true);
                break;
            case 5:
                service.controlAllLight(false);
                break;
            case 6:
                service.controlDisinfectLight(cellNo, true);
                break;
            case 7:
                service.controlDisinfectLight(cellNo, false);
                break;
            case 8:
                service.controlAllDisinfectLight(true);
                break;
            case 9:
                service.controlAllDisinfectLight(false);
                break;
            case 10:
                service.controlIndicatorLight(cellNo, true);
                break;
            case 11:
                service.controlIndicatorLight(cellNo, false);
                break;
            case 12:
                service.controlAllIndicatorLight(true);
                break;
            case 13:
                service.controlAllIndicatorLight(false);
                break;
            case 14:
                service.controlHeating(cellNo, true);
                break;
            case 15:
                service.controlHeating(cellNo, false);
                break;
            case 16:
                service.controlAllHeating(true);
                break;
            case 17:
                service.controlAllHeating(false);
                break;
        }
        // Returns -1 whatever the code; the outcome reaches the ResultListener through
        // onCommandResult.
        return -1;
    }

    /**
     * Does nothing for this board, since reporting goes through the listener registered above.
     */
    @Override
    protected void setReturnResult(int boardNo, int cellNo, int result){
    }
}
