/*
 * Logs the result of a JSON POST together with the URL it was sent to; failures are silent.
 */
package com.dalvotec.lynn.sell.machine;

import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.OkHttpUtil;

final class UploadJsonCallback implements OkHttpUtil.ResponseCallback {
    /**
     * Kept only so the log line can name the request it belongs to.
     */
    private final String url;
    private VendingDeviceManager owner;

    UploadJsonCallback(VendingDeviceManager instance, String url) {
        this.owner = instance;
        this.url = url;
    }

    @Override
    public final void onFailure2() {
    }

    @Override
    public final void onSuccess(String result) {
        LogUtil.logToFile(this.owner.tag, "url = " + this.url + "  uploadPostJson onReqSucceed result = " + result);
    }
}
