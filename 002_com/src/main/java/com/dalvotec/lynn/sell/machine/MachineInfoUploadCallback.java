/*
 * After the machine info upload, a success marks the owner enabled. Either outcome moves on to
 * requesting machine info, so the chain continues even when the upload fails.
 */
package com.dalvotec.lynn.sell.machine;

import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.OkHttpUtil;

final class MachineInfoUploadCallback implements OkHttpUtil.ResponseCallback {
    private VendingDeviceManager owner;

    MachineInfoUploadCallback(VendingDeviceManager instance) {
        this.owner = instance;
    }

    @Override
    public final void onFailure2() {
        this.owner.requestMachineInfo();
    }

    @Override
    public final void onSuccess(String result) {
        LogUtil.logToFile(this.owner.tag, "uploadMachineInfo onReqSucceed result = " + result);
        this.owner.setEnabled(true);
        this.owner.requestMachineInfo();
    }
}
