package com.dalvotec.lynn.sell.serial;

import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot task that broadcasts the upload data URL as the uploadDataUrl extra through
 * SerialOperation's context, then cancels the Timer it was given, so no further tasks run on that
 * Timer.
 */
final class UploadUrlBroadcastTask extends TimerTask{
    private SerialOperation operation;
    private final Timer timer;

    UploadUrlBroadcastTask(SerialOperation operation, Timer timer)
    {
        this.operation = operation;
        this.timer = timer;
    }

    public final void run()
    {
        Intent intent = new Intent();
        String url = "http://data.vendor.example/device/vending/data/upload";
        intent.setAction("sdk_boradcast_action");
        intent.putExtra("uploadDataUrl", url);
        this.operation.context.sendBroadcast(intent);
        this.timer.cancel();
    }

}
