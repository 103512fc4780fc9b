/*
 * Holds the parameter text of one status upload. On success it joins that text with the server's
 * result in a message, and both outcomes call FileLogger.deleteTbLog.
 */
package com.dalvotec.lynn.sell.control;

import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.PostListener;

final class StatusUploadResultCallback implements PostListener {
    private VendingController owner;
    private final String requestParams;

    StatusUploadResultCallback(VendingController owner, String params) {
        this.owner = owner;
        this.requestParams = params;
    }

    @Override
    public final void onSuccess(String result) {
        StringBuilder sb = new StringBuilder("uploadDeviceStatus onReqSucceed  strParameter + ");
        sb.append(this.requestParams);
        sb.append(" -- result = ");
        sb.append(result);
        FileLogger.deleteTbLog();
    }

    @Override
    public final void onError() {
        FileLogger.deleteTbLog();
    }
}
