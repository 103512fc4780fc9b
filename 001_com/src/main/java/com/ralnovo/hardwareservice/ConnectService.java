package com.ralnovo.hardwareservice;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.apiclient.utils.StringUtils;
import com.ralnovo.alink.auviot.LinkkitUtils;
import com.ralnovo.alink.devicesdk.app.AUVIotApplication;
import com.ralnovo.annotation.PlatformEnum;
import com.ralnovo.model.BoardInfo;

import java.util.List;

/**
 * Process-wide entry point that routes cloud commands to the hardware service for one platform.
 */
public class ConnectService {

    private static String TOPIC_OPERATION_CELL;

    private HardwareService hardwareService;

    private static ConnectService instance;

    public static ConnectService getInstance(PlatformEnum platformEnum, Context context) {
        // The topic is rebuilt on every call from the current product key and device name, even
        // when the instance already exists.
        TOPIC_OPERATION_CELL = "/sys/" + AUVIotApplication.productKey + "/" + AUVIotApplication.deviceName + "/thing/service/operationCell";
        // Platform and context are used only on the first call. Later calls return the first
        // instance, even if they pass another platform.
        if (instance == null) {
            instance = new ConnectService(platformEnum, context);
        }
        return instance;
    }

    private ConnectService(PlatformEnum platformEnum, Context context) {
        // A null platform is rejected before any service is chosen.
        if (platformEnum == null) {
            throw new UnknownError("实例化失败,平台标识 platformEnum 不能为空");
        }
        switch (platformEnum) {
            case PLAT_PY:
                hardwareService = PYHardwareService.getInstance(context);
                break;
            case PLAT_TB:
                hardwareService = TBHardwareService.getInstance(context);
                break;
            case UN_KNOW:
                throw new UnknownError("实例化失败,平台标识不正确");
        }
    }

    /**
     * 建立关联,返回接收输货命令和关联结果通知
     *
     * @param serialPort
     * @param boardInfoList
     */
    public void startCouplingTransaction(String serialPort, List<BoardInfo> boardInfoList) {
        hardwareService.startCouplingTransaction(serialPort, boardInfoList);
    }

    /**
     * 给接口方提供接口  为输货结果提供  resultlistener配合的接口
     * 返回如果要执行开门，关门等操作的操作结果值ok
     *
     * @param resultListener
     */
    public void setOnHardwareEventListener(HardwareService.ResultListener resultListener) {

        //订阅平台指令 处理阿里巴巴输货指令对接的,硬件指令实现方法 由构造函数传的platform确定
        LinkkitUtils.subscribe("operationCell", TOPIC_OPERATION_CELL, new LinkkitUtils.SubStatusListener() {
            @Override
            public void subStatusListener(boolean b, String s) {
            }
            @Override
            public void downstreamDataListener(JSONObject data) {

                data.getString("id");
                JSONObject map;
                // A message without params throws inside the callback, so none of its commands
                // run.
                map = data.getJSONObject("params");

                if (map == null) {
                    Log.e("ConnectService", " 参数为空");
                    throw new NullPointerException("参数为空");
                }
                String commandList = map.getString("commandList");
                // commandList is a JSON array string. Each entry carries boardNo, cellNo and
                // opList.
                JSONArray CommandList  = JSONObject.parseArray(commandList);
                for (int i = 0; i < CommandList.size(); i++) {
                    Integer boardNo = CommandList.getJSONObject(i).getInteger("boardNo");
                    // A missing boardNo or cellNo becomes 0, and 0 is passed to the hardware
                    // service unchanged.
                    if (boardNo == null) {
                        boardNo = 0;
                    }
                    Integer cellNo = CommandList.getJSONObject(i).getInteger("cellNo");
                    if (cellNo == null) cellNo = 0;
                    JSONArray opList = CommandList.getJSONObject(i).getJSONArray("opList");
                    for (int j = 0; j < opList.size(); j++) {

                        // Each op needs a command and a non-empty property. Otherwise it throws,
                        // and the remaining ops are not run.
                        Integer command = opList.getJSONObject(j).getInteger("command");
                        String property = opList.getJSONObject(j).getString("property");
                        if (cellNo == null || command == null || StringUtils.isEmptyString(property)) {
                            Log.e("ConnectService", "命令串格式错误");
                            throw new NullPointerException("命令串格式错误");
                        }
                        // Unknown properties are ignored. A command other than 1 or 0 does
                        // nothing, and doors can only be opened.
                        switch (property) {
                            case "_light":
                                if (command == 1) {
                                    hardwareService.openLight(boardNo, cellNo);
                                } else if (command == 0) {
                                    hardwareService.closeLight(boardNo, cellNo);
                                }
                                break;
                            case "_door":
                                if (command == 1) {
                                    hardwareService.openDoor(boardNo, cellNo);
                                }
                                break;
                            // Indicator-light ops are accepted but perform no action.
                            case "_indicator_light":
                                break;
                            case "_disinfect":
                                if (command == 1) {
                                    hardwareService.openDisinfect(boardNo, cellNo);
                                } else if (command == 0) {
                                    hardwareService.closeDisinfect(boardNo, cellNo);
                                }
                                break;
                            case "_warm":
                                if (command == 1) {
                                    hardwareService.openHeating(boardNo, cellNo);
                                } else if (command == 0) {
                                    hardwareService.closeHeating(boardNo, cellNo);
                                }
                                break;
                        }
                    }
                }
                //接口返回  为输货结果提供  resultlistener配合的接口
                hardwareService.setOnHardwareEventListener(new HardwareService.ResultListener() {
                    @Override
                    public void resultListener(int boardId, int cellId, boolean status, String msg) {
                        resultListener.resultListener(boardId, cellId, status, msg);
                    }

                    @Override
                    public void feedbackDoorClosedListener(int cellNo){
                        // 将格子关闭发送
                        resultListener.feedbackDoorClosedListener(cellNo);

                    }
                });
            }
        });
    }
}
