/*
 * Gives the app one entry point to a smart cabinet's hardware by forwarding door, light,
 * disinfection-light and heating commands to the HardwareControlService singleton. Each command
 * method returns the success code whatever the hardware does. Real outcomes arrive later through
 * the listener registered with setOnCabinetListener, which merges events from the hardware service
 * and the SerialOperation singleton into one CabinetListener interface. Status and version queries
 * pass straight through to the service and return its results unchanged.
 */
package com.dalvotec.mt;

import android.content.Context;

import com.ralnovo.can.hardware.HardwareControlService;
import com.ralnovo.can.hardware.model.CellLightColor;
import com.ralnovo.can.hardware.model.ErrorRecoverModel;
import com.ralnovo.can.hardware.model.HardwareErrorCode;
import com.ralnovo.can.hardware.model.SerialPortCommand;
import com.dalvotec.lynn.sell.bean.SmartCabinetCellBean;
import com.dalvotec.lynn.sell.listener.OnAywCabinetListener;
import com.dalvotec.lynn.sell.serial.SerialOperation;

import java.util.List;
import java.util.Map;

public class CabinetControl {

    /**格口开门成功*/
    private final int RESPONSE_SUCCESS = 0;
    /**格口开门失败*/
    private final int RESPONSE_CABINET_OUT = -1;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same service handle and listener.
     */
    private static CabinetControl control = new CabinetControl();

    /**
     * Taken once in the constructor; every command and query below goes through this reference.
     */
    private HardwareControlService service;

    /**
     * Read by the event adapters each time an event fires, not captured when they are built, so
     * the listener most recently stored here is the one notified.
     */
    private CabinetListener listener;


    private CabinetControl(){
        this.service = HardwareControlService.getInstance();
    }



    public static CabinetControl getInstance(){
        return control;
    }

    /**
     * 硬件初始化
     * @return 始终返回0
     */
    public int init(Context context,String AppId,String HostUrl,List boardInfoList){
        // AppId and HostUrl are accepted but not passed on; the hardware service receives the
        // context and the boards (a List of BoardInfo), and the serial link picks its own port.
        service.start(context, null, boardInfoList,true);

        // The result is fixed at 0 and does not report whether the service started; start-up
        // problems would have to come through the hardware event callbacks.
        return RESPONSE_SUCCESS;
    }


    /**
     * 开启所有格口
     */
    public int openEntireCell(){
        // The returned code only means the request was handed to the service; per-cell success or
        // failure is reported to onCommandResult, which is forwarded as the open-success or
        // open-fail callback.
        service.openAllDoor();

        return RESPONSE_SUCCESS;
    }


    /**
     * 开启所有紫外线杀菌
     */
    public int openEntireCleanse(){
        service.controlAllDisinfectLight(true);
        return RESPONSE_SUCCESS;
    }


    /**
     * 开启所有灯
     */
    public int openEntireLight(){
        service.controlAllLight(true);
        return RESPONSE_SUCCESS;
    }


    /**
     * 开启所有加热
     */
    public int openEntireHeat(){
        service.controlAllHeating(true);
        return RESPONSE_SUCCESS;
    }


    /**
     * 关闭所有紫外线杀菌
     */
    public int closeEntireCleanse(){
        service.controlAllDisinfectLight(false);
        return RESPONSE_SUCCESS;
    }


    /**
     * 关闭所有灯
     */
    public int closeEntireLight(){
        service.controlAllLight(false);
        return RESPONSE_SUCCESS;
    }


    /**
     * 关闭所有加热
     */
    public int closeEntireHeat(){
        service.controlAllHeating(false);
        return RESPONSE_SUCCESS;
    }


    /**
     * 打开一个格口
     */
    public int openCell(int no){
        // The service takes an array of cell numbers, so a single cell is wrapped; openCell(5)
        // sends {5}.
        service.openDoor(new int[]{no});
        return RESPONSE_SUCCESS;
    }


    /**
     * 打开紫外线杀菌
     */
    public int openCellCleanse(int no){
        service.controlDisinfectLight(no,true);
        return RESPONSE_SUCCESS;
    }

    /**
     * 打开格口的灯
     */
    public int openCellLight(int no){
        service.controlLight(no,true);
        return RESPONSE_SUCCESS;
    }


    /**
     * 打开格口的灯，根据CellLightColor的值设置灯的颜色
     */
    public int openCellLight(int no,CellLightColor color){
        // Unlike the one-argument overload, this goes through the service's colour call, with the
        // colour chosen by the CellLightColor value.
        service.controlLightColor(no,color);
        return RESPONSE_SUCCESS;
    }


    /**
     * 打开格口加热
     */
    public int openCellHeat(int no){
        service.controlHeating(no, true);
        return RESPONSE_SUCCESS;
    }


    /**
     * 关闭格口紫外线杀菌
     */
    public int closeCellCleanse(int no){
        service.controlDisinfectLight(no,false);
        return RESPONSE_SUCCESS;
    }


    /**
     * 关闭格口加热
     */
    public int closeCellHeat(int no){
        service.controlHeating(no,false);
        return RESPONSE_SUCCESS;
    }


    /**
     * 关闭格口的灯
     */
    public int closeCellLight(int no){
        service.controlLight(no,false);
        return RESPONSE_SUCCESS;
    }


    /**
     * 不做处理
     */
    public int openControlCenter(){
        // Has no hardware effect and always reports success.
        return RESPONSE_SUCCESS;
    }



    /**
     * 根据格口号返回智能柜对象
     */
    public SmartCabinetCellBean getSmartCabinetBean(int no){
        // Returns whatever the service holds for that cell number, including null if the service
        // returns null.
        return service.getCellStatus(no);
    }


    /**
     * 返回所有柜子所有格口信息
     */
    public Map getAllCellStatus(){
        return service.getAllCellStatus();
    }


    /**
     * 根据柜子号返回格口信息
     */
    public Map getCabinetCellStatus(int no){
        return service.getCabinetCellStatus(no);
    }



    /**
     * 返回当前版本名
     */
    public String getSDKVersion(){
        return service.getSDKVersion();
    }


    /**
     * 返回当前MCU固件版本号
     */
    public int getMcuVersion(){
        return service.getMcuVersion();
    }



    /**
     * 设置开门、柜状态改变监听
     */
    public void setOnCabinetListener(CabinetListener listener){
        // Stored before the adapters are registered, so an event arriving during registration
        // already sees the new listener.
        this.listener = listener;

        // The hardware adapter is attached only when the service reference exists; otherwise only
        // the serial-layer events below can reach the listener.
        if (service != null){
            service.setOnHardwareEventListener(new HardwareControlService.OnHardwareEventListener() {

                // Hardware errors and their recovery are not forwarded to CabinetListener.
                @Override
                public void onException(HardwareErrorCode errorCode) {

                }

                @Override
                public void onExceptionRecover(ErrorRecoverModel errorRecoverModel) {

                }

                @Override
                public void onCommandResult(int cellsIndex, boolean isSucc, String Message) {
                    // The null check lets events that arrive before a listener is set, or after
                    // null is passed, be dropped without error.
                    if (CabinetControl.this.listener != null) {
                        if (isSucc) {
                            // A successful command result is always forwarded as an open success,
                            // so the command that produced it is not passed on.
                            CabinetControl.this.listener.onCellOpenSuccessListener(cellsIndex);
                        } else {
                            CabinetControl.this.listener.onCellOpenFailListener(cellsIndex);
                        }
                    }
                }

                @Override
                public void feedbackDoorClosed(int cellsIndex) {
                    if (CabinetControl.this.listener != null){
                        CabinetControl.this.listener.onDoorClosedListener(cellsIndex);
                    }
                }

                @Override
                public void cellStatusChangedListener(int cellsIndex, SerialPortCommand action, boolean isOpen) {
                    if (CabinetControl.this.listener != null){
                        CabinetControl.this.listener.onCellStatusChangedListener(cellsIndex,action,isOpen);
                    }
                }
            });
        }

        // The serial adapter is attached only if that singleton already exists at the moment of
        // this call; if it does not, device-ID events never reach the listener until this method
        // is called again.
        if(SerialOperation.getInstanceof() != null){
            SerialOperation.getInstanceof().setOnAywCabinetListener(new OnAywCabinetListener() {
                // Cabinet status reports, with their broken and fire cell maps and temperatures,
                // are not passed on.
                @Override
                public void onCabinetStatusCallback(int cabinetIndex, Map brokenCellsIndex, Map fireCellsIndex, int heatTemperature, int mainTemperature) {

                }

                @Override
                public void onDeviceIdListener(String DeviceId) {
                    if (CabinetControl.this.listener != null){
                        CabinetControl.this.listener.onDeviceIdListener(DeviceId);
                    }
                }

                // The serial layer's open success and failure callbacks are not forwarded;
                // door-open outcomes come only from the hardware service's command results.
                @Override
                public void onCellOpenSuccessCallback(int cabinetIndex, int boardIndex, int cellsIndex) {

                }

                @Override
                public void onCellOpenFailCallback(int cabinetIndex, int boardIndex, int cellsIndex) {

                }
            });
        }

    }


    /**
     * Every callback is invoked from the adapters above, on whatever thread the hardware service
     * or serial layer uses to deliver its events.
     */
    public interface CabinetListener{

        /**
         * 获取到设备ID回调
         */
        void onDeviceIdListener(String DeviceId);


        /**
         * 柜子状态发生改变监听
         */
        void onCellStatusChangedListener(int cellsIndex, SerialPortCommand action, boolean isOpen);

        /**
         * 开门成功回调
         */
        void onCellOpenSuccessListener(int cellsIndex);

        /**
         * 开门失败回调
         */
        void onCellOpenFailListener(int cellsIndex);

        /**
         * 关闭格口的门成功回调
         */
        void onDoorClosedListener(int cellsIndex);


    }

}
