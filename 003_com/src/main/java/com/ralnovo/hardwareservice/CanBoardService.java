/*
 * Adapts a HardwareControlService, the CAN control service, to the HardwareService base class.
 * startCouplingTransaction stores the board list in the base class and then starts the control
 * service on the given serial port. setOnHardwareEventListener turns the control service's
 * callbacks into ResultListener calls and converts its error models to AUVErrorCode and
 * AUVErrorRecover. Requests queued by the base class's Handler arrive in chooseOperation, which
 * maps each command code to one control-service call using the cell number. Outcomes are not
 * returned from chooseOperation but come back later through the registered listener.
 */
package com.ralnovo.hardwareservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ralnovo.can.hardware.HardwareControlService;
import com.ralnovo.can.hardware.model.ErrorRecoverModel;
import com.ralnovo.can.hardware.model.HardwareErrorCode;
import com.ralnovo.can.hardware.model.SerialPortCommand;
import com.ralnovo.model.AUVBoardCellInit;
import com.ralnovo.model.AUVErrorCode;
import com.ralnovo.model.AUVErrorRecover;

import java.util.List;

import static com.ralnovo.annotation.Constant.*;

/**
 *
 * CAN板逻辑实现
 *
 */
class CanBoardService extends HardwareService {

    /**
     * CAN板实例
     */
    @SuppressLint("StaticFieldLeak")
    private static CanBoardService instance;

    /**
     * CAN 控制服务
     */
    private HardwareControlService service;

    private Context context;

    /**
     * The instance is created only on the first call. A context passed on later calls is ignored,
     * and the first one is kept.
     */
    public static CanBoardService getInstance(Context context) {
        if (instance == null) {
            instance = new CanBoardService(context);
        }
        return instance;
    }


    public CanBoardService(Context context) {
        this.context = context;
        this.service = HardwareControlService.getInstance();
    }

    @Override
    public void startCouplingTransaction(String serialPort, List<AUVBoardCellInit> boardCellInitList) {
        // The super call stores the list in the base class's static field, which the base class's
        // cell-number conversion helpers read.
        super.startCouplingTransaction(serialPort, boardCellInitList);

        // castListCan converts the list into the form the CAN control service expects before the
        // service is started.
        service.start(serialPort, AUVBoardCellInit.castListCan(boardCellInitList), true);

    }

    @Override
    public void setOnHardwareEventListener(ResultListener resultListener) {
        // Registers an anonymous adapter on the control service that forwards each hardware event
        // to resultListener.
        service.setOnHardwareEventListener(new HardwareControlService.OnHardwareEventListener() {
            @Override
            public void feedbackDoorClosed(int cellNo) {
                resultListener.feedbackDoorClosedListener(cellNo);

            }

            @Override
            public void onException(HardwareErrorCode hardwareErrorCode) {
                // A new AUVErrorCode is built for each event and filled from the CAN error model
                // by convertCan. Recoveries below are handled the same way with AUVErrorRecover.
                resultListener.onException(new AUVErrorCode().convertCan(hardwareErrorCode));
            }

            @Override
            public void onExceptionRecover(ErrorRecoverModel errorRecoverModel) {
                resultListener.onExceptionRecover(new AUVErrorRecover().convertCan(errorRecoverModel));
            }

            @Override
            public void onCommandResult(int cellNo, boolean success, String messageID) {
                // The message ID is dropped. Only the cell number and the success flag reach the
                // two-argument resultListener overload.
                resultListener.resultListener(cellNo, success);
            }

            @Override
            public void cellStatusChangedListener(int cellID, SerialPortCommand command, boolean isOpen) {
            }
        });
    }


    @Override
    protected int chooseOperation(Message msg) {
        // 板号
        int boardNo;
        // 格口号
        int cellNo;

        // sendMessage in the base class puts the board number in arg1 and the cell number in arg2.
        boardNo = msg.arg1;
        cellNo = msg.arg2;
        switch (msg.what) {
            case OPEN_DOOR_COMMAND:
                Log.e("CanBoardService", "openDoor");
                // Single-cell commands pass the cell number straight to the control service
                // without any board lookup.
                service.openDoor(cellNo);
                break;
            case OPEN_ALL_DOOR_COMMAND:
                Log.e("CanBoardService", "openAllDoor");
                service.openAllDoor();
                break;
            case OPEN_LIGHT_COMMAND:
                service.controlLight(cellNo, true);
                Log.e("CanBoardService", "controlLight");
                break;
            case CLOSE_LIGHT_COMMAND:
                service.controlLight(cellNo, false);
                Log.e("CanBoardService", "controlLight");
                break;
            case OPEN_ALL_LIGHT_COMMAND:
                service.controlAllLight(true);
                Log.e("CanBoardService", "controlAllLight");
                break;
            case CLOSE_ALL_LIGHT_COMMAND:
                service.controlAllLight(false);
                Log.e("CanBoardService", "controlAllLight");
                break;

            case OPEN_DISINFECT_LIGHT_COMMAND:
                service.controlDisinfectLight(cellNo, true);
                Log.e("CanBoardService", "controlDisinfectLight");
                break;
            case CLOSE_DISINFECT_LIGHT_COMMAND:
                service.controlDisinfectLight(cellNo, false);
                Log.e("CanBoardService", "controlDisinfectLight");
                break;
            case OPEN_ALL_DISINFECT_LIGHT_COMMAND:
                service.controlAllDisinfectLight(true);
                Log.e("CanBoardService", "controlAllDisinfectLight");
                break;
            case CLOSE_ALL_DISINFECT_LIGHT_COMMAND:
                service.controlAllDisinfectLight(false);
                Log.e("CanBoardService", "controlAllDisinfectLight");
                break;

            // Any other code, including the heating and indicator-light codes, makes no
            // control-service call on this board type.
            default:
                break;
        }
        // Results come through the service listener, not from here.
        return -1;
    }

    /**
     * The base Handler calls this after each chooseOperation, passing the -1 returned above
     * together with the message's board and cell numbers.
     */
    @Override
    protected void setReturnResult(int boardNo, int cellNo, int result) {
    }


}
