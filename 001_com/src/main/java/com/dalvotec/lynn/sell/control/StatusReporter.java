/*
 * Gathers device counters and versions and posts them as JSON to the status-upload endpoint. A
 * RssiListener registered at construction keeps rssi4g updated from signal-strength changes, and
 * each upload sends the current value.
 */
package com.dalvotec.lynn.sell.control;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.serial.FrameSender;
import com.dalvotec.lynn.sell.util.HttpRequestUtil;
import com.dalvotec.lynn.sell.util.FileLogger;

import java.util.HashMap;
import java.util.Map;

public class StatusReporter {
    private final String className;
    private String androidVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
    /**
     * Signal strength in dBm, written by RssiListener; it is 0 until the first reading arrives.
     */
    int rssi4g;


    private StatusReporter(Context context) {
        className = StatusReporter.class.getName();
        // The listener is registered with the telephony service and receives signal-strength
        // updates from then on.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(new RssiListener(this), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }


    private void uploadStatus(String uidData, String deviceId, String simId) {

        FileLogger.deleteTbLog();

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid_data", uidData);
        paramsMap.put("device_id", deviceId);
        // The SIM number is sent only when known; every other field is always included.
        if (simId != null) {
            paramsMap.put("sim_number", simId);
        }
        paramsMap.put("reboot_times_4g", FrameSender.getReset4gTime());
        paramsMap.put("disconnect_num", FrameSender.getBrokenNetTime());
        // Work time is multiplied by 60, so 5 becomes 300 in "turn_on_time".
        paramsMap.put("turn_on_time", FrameSender.getWorkTime() * 60);
        paramsMap.put("turn_on_num", FrameSender.getTimesCount());
        paramsMap.put("android_ver", androidVersion);
        paramsMap.put("sdk_ver", "2.5.2");
        // "mcu_ver" and "cabinet_temp" are filled from DeviceState's weight and coin-count values.
        paramsMap.put("mcu_ver", String.valueOf(DeviceState.getWeight()));
        paramsMap.put("connect_times_2g", FrameSender.getConn2gTimes());
        paramsMap.put("cabinet_temp", DeviceState.getCoinCount());
        paramsMap.put("rssi_4g", rssi4g);
        HttpRequestUtil.getInstance().postJson(
                "https://data.vending.example/device/vending/status/upload", paramsMap, new StatusUploadCallback(this));
    }
}
