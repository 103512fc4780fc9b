/*
 * Applies remote control settings from a successful response: the enable value, cabinet
 * temperature, no-communication reboot time and serial enable flag. Each setting except enable is
 * applied only when its key is present, and the values go to the owner and to the serial layer.
 * Statistics are uploaded afterwards.
 */
package com.dalvotec.lynn.sell.machine;

import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.OkHttpUtil;

import org.json.JSONObject;

final class VendingControlCallback implements OkHttpUtil.ResponseCallback {
    private VendingDeviceManager owner;

    VendingControlCallback(VendingDeviceManager instance) {
        this.owner = instance;
    }

    @Override
    public final void onFailure2() {
    }

    @Override
    public final void onSuccess(String result) {
        LogUtil.logToFile(this.owner.tag, "getVendingMachineControl onReqSucceed result = " + result);
        JSONObject json = JsonUtils.parseObject(result);
        if (json != null) {
            this.owner.onEnableCommand(JsonUtils.getInt(json, "enable"));
            if (json.has("cabinet_temp")) {
                SerialOperation.getInstanceof().setCabinetTemp(0, JsonUtils.getInt(json, "cabinet_temp"));
            }
            if (json.has("no_comm_reboot_time")) {
                this.owner.noCommRebootTime = JsonUtils.getInt(json, "no_comm_reboot_time");
                VendingDeviceManager vendingDeviceManager = this.owner;
                // converted to minutes, at least one minute when set
                if (vendingDeviceManager.noCommRebootTime <= 0 || this.owner.noCommRebootTime >= 60) {
                    // Integer division, for example: 300 becomes 5 and 90 becomes 1. Values from 1
                    // to 59 are raised to 1. Zero stays 0 and negatives scale, so −120 becomes −2.
                    vendingDeviceManager.noCommRebootTime = this.owner.noCommRebootTime / 60;
                } else {
                    vendingDeviceManager.noCommRebootTime = 1;
                }
                SerialOperation.getInstanceof().setConnCheckTime(this.owner.noCommRebootTime);
            }
            if (json.has("android_no_comm")) {
                this.owner.androidNoComm = JsonUtils.getInt(json, "android_no_comm");
                // Serial stays enabled for any value but 1; for example, 0 or 2 keep it on.
                SerialOperation.getInstanceof().setSerialEnable(this.owner.androidNoComm != 1);
            }
            // Statistics are uploaded only after a response that parses; a result that does not
            // parse skips the upload.
            this.owner.uploadStats();
        }
    }
}
