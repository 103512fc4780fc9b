/*
 * Applies the configuration reply from the server. The enable flag goes to the controller, and the
 * optional cabinet temperature, no-communication reboot time and serial-enable settings are pushed
 * to the serial layer. The controller then reports its status. A key missing from the reply leaves
 * its setting untouched, and a failed request does nothing.
 */
package com.dalvotec.lynn.sell.control;

import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.PostListener;

import org.json.JSONObject;

final class EnableConfigCallback implements PostListener {
    private VendingController owner;

    EnableConfigCallback(VendingController owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(String result) {
        FileLogger.deleteTbLog();
        JSONObject reader = JsonUtils.parseJson(result);
        if (reader != null) {
            int enable = JsonUtils.getInt(reader, "enable");
            this.owner.handleEnableState(enable);
            int temp;
            if (reader.has("cabinet_temp")) {
                temp = JsonUtils.getInt(reader, "cabinet_temp");
                SerialOperation.getInstanceof().setCabinetTemp(0, temp);
            }

            if (reader.has("no_comm_reboot_time")) {
                this.owner.noCommRebootTime = JsonUtils.getInt(reader, "no_comm_reboot_time");
                // The received time is divided by 60, but any value from 1 to 59 is raised to 1 so
                // it does not truncate to 0. For example, 90 becomes 1 and 300 becomes 5, while 0
                // stays 0.
                if (this.owner.noCommRebootTime > 0 && this.owner.noCommRebootTime < 60) {
                    this.owner.noCommRebootTime = 1;
                } else {
                    this.owner.noCommRebootTime /= 60;
                }

                SerialOperation.getInstanceof().setConnCheckTime(this.owner.noCommRebootTime);
            }

            if (reader.has("android_no_comm")) {
                this.owner.androidNoComm = JsonUtils.getInt(reader, "android_no_comm");
                // An android_no_comm value of 1 disables the serial link; any other value enables
                // it.
                temp = this.owner.androidNoComm == 1 ? 0 : 1;
                SerialOperation.getInstanceof().setSerialEnable(temp == 1);
            }

            // Runs after every parsed reply, even one that lacks all the optional keys.
            this.owner.reportStatus();
        }
    }

    @Override
    public final void onError() {
    }
}
