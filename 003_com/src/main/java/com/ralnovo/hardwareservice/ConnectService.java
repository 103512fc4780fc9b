/*
 * Picks one HardwareService implementation according to the platform and connects it to the cloud.
 * startCouplingTransaction forwards the serial port and the board layout to that implementation.
 * setOnHardwareEventListener registers a result listener and subscribes to the device's
 * operationCell service topic. Each downstream message carries a commandList of cells, each cell
 * has an opList of property and command pairs, and each pair becomes one HardwareService call such
 * as openLight or closeDisinfect. Those calls only queue messages, so the hardware work happens
 * later on the handler's thread and its results come back through the listener.
 */
package com.ralnovo.hardwareservice;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.apiclient.utils.StringUtils;
import com.ralnovo.alink.auviot.LinkkitUtils;
import com.ralnovo.alink.devicesdk.app.AUVIotApplication;
import com.ralnovo.annotation.Constant;
import com.ralnovo.annotation.PlatformEnum;
import com.ralnovo.model.AUVBoardCellInit;
import com.ralnovo.model.AUVErrorCode;
import com.ralnovo.model.AUVErrorRecover;

import java.util.List;

/**
 * 连接服务
 * <p>
 * 处理连接
 *
 */
public class ConnectService {

    /**
     * Chosen once in the constructor from the platform value. Every operation in this class goes
     * through it.
     */
    private HardwareService hardwareService;

    /**
     * 使用过程中尽量采用单例模式，管理所有硬件连接
     * <p>
     */
    private static ConnectService instance;

    /**
     * Static topic path built from AUVIotApplication.productKey and deviceName. It is rebuilt on
     * every getInstance call, so it follows the latest values even after the instance already
     * exists.
     */
    private static String TOPIC_OPERATION_CELL;

    public static ConnectService getInstance(PlatformEnum platformEnum, Context context) {

        TOPIC_OPERATION_CELL = "/sys/" + AUVIotApplication.productKey + "/" + AUVIotApplication.deviceName + "/thing/service/operationCell";

        // The platform and context matter only on the first call. Later calls return the existing
        // instance, even if they pass a different platform.
        if (instance == null) {
            instance = new ConnectService(platformEnum, context);
        }
        return instance;
    }

    /**
     * 构造函数
     *
     * @param platformEnum 平台枚举类
     */
    private ConnectService(PlatformEnum platformEnum, Context context) {
        // A null platform is rejected with UnknownError rather than falling back to a default
        // board.
        if (platformEnum == null) {
            throw new UnknownError("实例化失败,平台标识 platformEnum 不能为空");
        }
        Log.e("PlatformEnum", platformEnum.toString());
        switch (platformEnum) {
            // PLAT_PY and STANDARD_BOARD both use the standard board implementation.
            case PLAT_PY:
            case STANDARD_BOARD:
                hardwareService = StandardBoardService.getInstance(context);
                Log.e("HardwareService", "StandardBoardService");
                break;
            case CAN_BOARD:
                hardwareService = CanBoardService.getInstance(context);
                Log.e("HardwareService", "CanBoardService");
                break;
            case PLAT_TB:
                hardwareService = TBHardwareService.getInstance(context);
                break;
            // UN_KNOW makes construction throw, so instance stays null and the next getInstance
            // call tries again.
            case UN_KNOW:
                throw new UnknownError("实例化失败,平台标识不正确");
        }
    }

    /**
     * 初始化连接,之后再执行开门等操作
     *
     * @param serialPort     串口
     * @param boardInfoList 配置信息
     */
    public void startCouplingTransaction(String serialPort, List<AUVBoardCellInit> boardInfoList) {
        // Call this before any door or light command. It stores the board layout that the base
        // class's cell-number conversion reads, and it starts the board implementation on the
        // serial port.
        hardwareService.startCouplingTransaction(serialPort, boardInfoList);
    }

    /**
     * 订阅格口操作主题并设置监听接口
     *
     * @param resultListener 结果监听
     */
    public void setOnHardwareEventListener(HardwareService.ResultListener resultListener) {

        // The result listener is registered before the subscription, so results and
        // door-closed events reach it from the start, not only after the first message.
        hardwareService.setOnHardwareEventListener(new HardwareService.ResultListener() {
            // The adapter forwards each callback unchanged to the caller's listener.
            @Override
            public void resultListener(int boardId, int cellId, boolean status, String msg) {
                resultListener.resultListener(boardId, cellId, status, msg);
            }

            @Override
            public void feedbackDoorClosedListener(int cellId) {
                resultListener.feedbackDoorClosedListener(cellId);
            }

            @Override
            public void onException(AUVErrorCode auvErrorCode) {
                resultListener.onException(auvErrorCode);
            }

            @Override
            public void resultListener(int status, boolean isSuccess) {
                resultListener.resultListener(status, isSuccess);
            }

            @Override
            public void onExceptionRecover(AUVErrorRecover auvErrorCode) {
                resultListener.onExceptionRecover(auvErrorCode);

            }
        });

        // Each message published on TOPIC_OPERATION_CELL under the "operationCell" subscription is
        // delivered to downstreamDataListener below.
        LinkkitUtils.subscribe("operationCell", TOPIC_OPERATION_CELL, new LinkkitUtils.SubStatusListener() {

            @Override
            public void subStatusListener(boolean isSuccess, String errorMsg) {

            }

            @Override
            public void downstreamDataListener(JSONObject downstreamData) {
                // 消息id号
                String id = downstreamData.getString("id");

                // If a message has no params, the listener logs the problem and throws
                // NullPointerException, so none of that message's commands run.
                JSONObject params = downstreamData.getJSONObject("params");
                if (params == null) {
                    Log.e("ConnectService", " 参数为空");
                    throw new NullPointerException("参数为空");
                }
                // 操作主柜列表
                String commandList = params.getString("commandList");


                // commandList arrives as a JSON string inside params and is parsed into an array
                // here. For example,
                // [{"boardNo":1,"cellNo":3,"opList":[{"command":1,"property":"_light"}]}] results
                // in a single openLight(3).
                JSONArray CommandList = JSONObject.parseArray(commandList);
                for (int i = 0; i < CommandList.size(); i++) {
                    // 主柜id
                    Integer boardNo = CommandList.getJSONObject(i).getInteger("boardNo");

                    // A missing boardNo or cellNo becomes 0 instead of failing. Only cellNo is
                    // passed to the hardwareService calls below.
                    if (boardNo == null) {
                        boardNo = 0;
                    }
                    // 格口号
                    Integer cellNo = CommandList.getJSONObject(i).getInteger("cellNo");
                    if (cellNo == null) {
                        cellNo = 0;
                    }

                    // 命令集合
                    JSONArray opList = CommandList.getJSONObject(i).getJSONArray("opList");
                    // Operations are queued in the order they appear, and each one becomes a
                    // separate message on the hardware service's Handler.
                    for (int j = 0; j < opList.size(); j++) {
                        // 命令编号
                        Integer command = opList.getJSONObject(j).getInteger("command");
                        // 功能属性
                        String property = opList.getJSONObject(j).getString("property");
                        // property	STRING	功能属性	功能属性： 开关门 ： _door 照明灯开关 ：_light 加热灯开关 ：_warm 消毒灯开关 ：_disinfect 指示灯开关 ：_indicator_light

                        if (cellNo == null || command == null || StringUtils.isEmptyString(property)) {
                            // A missing command or an empty property throws and abandons the rest
                            // of the message. Operations from earlier in the same message are
                            // already queued and still run.
                            Log.e("ConnectService", "命令串格式错误");
                            throw new NullPointerException("命令串格式错误");
                        }

                        // property selects the device and command sets its state: 1 turns it on or
                        // opens it, 0 turns it off, and any other value does nothing.
                        switch (property) {
                            case Constant.DOOR:
                                // Doors can only be opened. For _door, command 0 or any other
                                // value is ignored.
                                if (command == 1) {
                                    hardwareService.openDoor(cellNo);
                                }
                                break;
                            case Constant.LIGHT:
                                if (command == 1) {
                                    hardwareService.openLight(cellNo);
                                } else if (command == 0) {
                                    hardwareService.closeLight(cellNo);
                                }
                                // 照明灯开关
                                break;
                            case Constant.WARM:
                                if (command == 1) {
                                    hardwareService.openHeating(cellNo);
                                } else if (command == 0) {
                                    hardwareService.closeHeating(cellNo);
                                }
                                // 加热灯开关
                                break;
                            case Constant.DISINFECT:
                                if (command == 1) {
                                    hardwareService.openDisinfect(cellNo);
                                } else if (command == 0) {
                                    hardwareService.closeDisinfect(cellNo);
                                }
                                // 消毒灯开关
                                break;
                            // _indicator_light and any unrecognised property fall through here and
                            // trigger no hardware call.
                            case Constant.INDICATOR:
                            default:
                                break;
                        }
                    }
                }

            }
        });
    }
}
