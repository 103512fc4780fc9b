/*
 * Builds a status record from device counters, runtime state, the Android SDK level and the
 * cellular signal strength, and posts it as JSON to a status endpoint. The constructor registers a
 * phone-state listener that keeps rssi current. uploadMachineData then reads that cached value
 * along with counters from SerialFrameSender and RuntimeState at call time. The request is
 * asynchronous, and its callbacks only log the outcome.
 */
package com.dalvotec.lynn.sell.machine;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.dalvotec.lynn.sell.serial.SerialFrameSender;
import com.dalvotec.lynn.sell.config.RuntimeState;
import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.OkHttpUtil;

import java.util.HashMap;
import java.util.Map;

public class StatusUploader {
  private final String tag = StatusUploader.class.getName();
  private String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
  /**
   * Signal in dBm, written by the listener callback. It stays 0 until the first callback arrives.
   */
  private int rssi;

  private StatusUploader(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    PhoneStateListener mListener = new PhoneStateListener() {
      @Override
      public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        try {
          // Converts the GSM ASU value to dBm, for example ASU 20 gives -113 + 40 = -73.
          rssi = -113 + 2 * signalStrength.getGsmSignalStrength();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    tm.listen(mListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
  }
  private void uploadMachineData(String strUid, String strImei, String strImsi) {
    LogUtil.logToFile(tag, "uploadMachineData strUid = " + strUid);

    Map<String, Object> param = new HashMap<>();
    param.put("uid_data", strUid);
    param.put("device_id", strImei);

    // The sim_number key is left out entirely when no IMSI is given.
    if (strImsi != null)
      param.put("sim_number", strImsi);

    param.put("reboot_times_4g", SerialFrameSender.getReset4g());
    param.put("disconnect_num", SerialFrameSender.getBrokenNet());             //断网次数
    // The work time is multiplied by 60 before sending, so 5 becomes 300.
    param.put("turn_on_time", SerialFrameSender.getWorkTime() * 60);           //运行时间
    param.put("turn_on_num", SerialFrameSender.getTimes());                  //开机次数
    param.put("android_ver", sdkVersion);
    param.put("sdk_ver", "1.1.3");
    // The mcu_ver field is filled from the sell state value, converted to a string.
    param.put("mcu_ver", String.valueOf(RuntimeState.getSellState()));                              //MCU版本
    param.put("connect_times_2g", SerialFrameSender.getConn2gTimes());
    param.put("cabinet_temp", RuntimeState.getTemperature());
    param.put("rssi_4g", rssi);

    OkHttpUtil.getInstance().postJson(
        "https://data.vendor.example/device/vending/status/upload",
        param,
        new OkHttpUtil.ResponseCallback() {
          @Override
          public void onSuccess(String result) {
            LogUtil.logToFile(tag, "uploadMachineData onReqSucceed result = " + result);
          }

          @Override
          public void onFailure2() {
            LogUtil.logToFile(tag, "uploadMachineData onReqFailure");
          }
        }
    );
  }
}
