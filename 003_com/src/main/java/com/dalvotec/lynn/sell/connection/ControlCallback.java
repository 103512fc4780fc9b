/*
 * Applies the control settings returned over HTTP. It parses the JSON, passes the enable flag to
 * the manager, and forwards the cabinet temperature, the no-communication reboot time and the
 * Android no-comm flag to the serial layer when each key is present. It then reports status. A
 * response that fails to parse returns early, so no status report is made.
 */
package com.dalvotec.lynn.sell.connection;

import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.HttpRequestUtil;
import com.dalvotec.lynn.sell.util.JsonUtils;

import org.json.JSONObject;

final class ControlCallback implements HttpRequestUtil.HttpCallback {

    private DeviceManager manager;

    ControlCallback(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(String response) {
        FileLogger.deleteTbLog();
        final JSONObject json = JsonUtils.parseJsonObject(response);
        if (json == null) {
            return;
        }

        final int enable = JsonUtils.getIntValue(json, "enable");
        manager.onEnableChanged(enable);

        if (json.has("cabinet_temp")) {
            final int temp = JsonUtils.getIntValue(json, "cabinet_temp");
            SerialOperation.getInstanceof().setCabinetTemp(0, temp);
        }

        if (json.has("no_comm_reboot_time")) {
            manager.noCommRebootTime = JsonUtils.getIntValue(json, "no_comm_reboot_time");
            // Seconds become whole minutes, and any positive value under 60 is rounded up to 1: 45
            // gives 1, 150 gives 2, and 0 stays 0.
            manager.noCommRebootTime = (manager.noCommRebootTime > 0 && manager.noCommRebootTime < 60)
                    ? 1 : manager.noCommRebootTime / 60;
            SerialOperation.getInstanceof().setConnCheckTime(manager.noCommRebootTime);
        }

        if (json.has("android_no_comm")) {
            manager.androidNoComm = JsonUtils.getIntValue(json, "android_no_comm");
            // Any value other than 1, including 0, leaves serial communication enabled.
            final boolean serialEnable = (manager.androidNoComm != 1);
            SerialOperation.getInstanceof().setSerialEnable(serialEnable);
        }

        manager.reportStatus();
    }

    @Override
    public final void onFailure2() {
    }
}
