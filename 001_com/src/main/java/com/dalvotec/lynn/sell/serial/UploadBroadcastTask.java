/*
 * A one-shot timer task that broadcasts an intent carrying an upload address through the
 * operation's context.
 */
package com.dalvotec.lynn.sell.serial;

import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

final class UploadBroadcastTask extends TimerTask {
    private SerialOperation operation;
    private final Timer timer;

    UploadBroadcastTask(SerialOperation serialOperation, Timer timer) {
        this.operation = serialOperation;
        this.timer = timer;
    }

    @Override
    public final void run() {
        Intent intent = new Intent();
        String str = "http://data.upload-service.example/device/vending/data/upload";
        intent.setAction("sdk_boradcast_action");
        intent.putExtra("uploadDataUrl", str);
        this.operation.context.sendBroadcast(intent);
        // Cancelling the owning Timer stops any later runs of this or any other task on it, but
        // the current run still finishes.
        this.timer.cancel();
    }
}
