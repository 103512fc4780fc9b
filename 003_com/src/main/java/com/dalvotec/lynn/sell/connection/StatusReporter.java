/*
 * Reports vending machine status to a remote service. The constructor registers a telephony
 * listener that keeps the latest signal strength in dBm. reportStatus gathers counters from
 * FrameSender and RuntimeSettings, plus that reading, into a map that HttpRequestUtil posts as
 * JSON. FileLogger.deleteTbLog is called before the request is built and again on either callback
 * outcome.
 */
package com.dalvotec.lynn.sell.connection;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.serial.FrameSender;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.HttpRequestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 售货机状态信息上报
 */
public class StatusReporter {
    private final String tag = StatusReporter.class.getName();

    /**
     * Stays 0 until the first signal-strength callback arrives.
     */
    private int rssi;
    private String sdkVersion;

    private StatusReporter(Context context) {
        this.sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        // 查询信号强度
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signal) {
                // Doubling the ASU value and subtracting 113 gives dBm, so 31 ASU becomes -51; if
                // the reading throws, the previous value is kept.
                try {
                    // ASU 换算为 dBm
                    rssi = (signal.getGsmSignalStrength() << 1) - 113;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * 上报
     *
     * @param uidData 机器UID
     * @param deviceId 设备ID
     * @param phoneNumber 手机号码
     */
    private void reportStatus(String uidData, String deviceId, String phoneNumber) {
        FileLogger.deleteTbLog();
        // The map mixes strings and numbers for HttpRequestUtil to serialise; turn_on_time is
        // getWorkTime() times 60, so 90 is sent as 5400.
        Map<String, Object> params = new HashMap<>();
        params.put("uid_data", uidData);
        params.put("device_id", deviceId);
        // When no number is known, the SIM number key is left out entirely rather than sent as
        // null.
        if (phoneNumber != null) {
            params.put("sim_number", phoneNumber); // 手机号,如果存在
        }

        ///////////////// 以下6个为售货机状态 //////////////
        // 4G重启次数
        params.put("reboot_times_4g", FrameSender.getReset4gTime());
        // 断网时间
        params.put("disconnect_num", FrameSender.getBrokenNetTime());
        // 当次开机时长
        params.put("turn_on_time", FrameSender.getWorkTime() * 60);
        // 开机次数
        params.put("turn_on_num", FrameSender.getTimesCount());
        // Android版本信息
        params.put("android_ver", sdkVersion);
        // SDK版本信息
        params.put("sdk_ver", "1.0.3");

        ///////////////// 以下4个为售货机硬件状态 //////////////
        // 下位机版本号
        params.put("mcu_ver", String.valueOf(RuntimeSettings.getScaleFactor()));
        // 2G累计连接次数
        params.put("connect_times_2g", FrameSender.getConn2gTimes());
        // 机柜舱温
        params.put("cabinet_temp", RuntimeSettings.getBatchSize());
        // 4G信号强度(dBm)
        params.put("rssi_4g", rssi);

        String statusUrl = "https://data.vendor.example/device/vending/status/upload";

        // Whether the upload succeeds or fails, the same log cleanup runs and nothing is kept or
        // retried.
        HttpRequestUtil.getInstance().postJson(statusUrl, params, new HttpRequestUtil.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                FileLogger.deleteTbLog();
            }

            @Override
            public void onFailure2() {
                FileLogger.deleteTbLog();
            }
        });
    }
}
