/*
 * Connects a vending device to its remote servers and acts on the commands they push. The
 * constructor registers a connectivity receiver and reads a device identifier from the native
 * keypad library, falling back to a broadcast request if that fails. It then loads the saved
 * server address, port and device id from preferences and starts listening for signal strength.
 * The fetch methods issue HTTP requests whose replies go to callback objects built with this
 * controller, and uploadStatus posts status maps the same way. A socket client runs on its own
 * thread. The commands it delivers reach handleCommand, which turns them into module resets,
 * reboots, serial settings or activity launches. Three Timer/TimerTask pairs (reconnect, retry,
 * uid) are each cancelled and nulled before being recreated, so a new schedule replaces the old
 * one.
 */
package com.dalvotec.lynn.sell.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.vallerex.peate.libdevjni.Kaypad;
import com.dalvotec.lynn.sell.broadcast.NetWorkConnectReceiver;
import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.serial.FrameSender;
import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.AppUtil;
import com.dalvotec.lynn.sell.util.DeviceInfo;
import com.dalvotec.lynn.sell.util.HttpRequestUtil;
import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.NetworkUtil;
import com.dalvotec.lynn.sell.util.Prefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Holds shared connection state that the callback, task and listener classes built with this
 * instance read and change.
 */
public class VendingController {
    private final String className = VendingController.class.getName();
    Context context;
    private String ipAddress;
    String lastResponse = "";
    SocketClient socketClient;
    private String serverUrl;
    String serverIp = "";
    /**
     * Default port, used only when preferences hold no "port" value.
     */
    int serverPort = 39365;

    private String lastNetInfo;
    private int connectFailCount;
    private int reconnectCount;
    private int lastNetType;
    private int lastNetState;
    String simNumber;
    String simCustomer;
    private Timer timer;

    private TimerTask timerTask;
    private Timer retryTimer;
    private TimerTask retryTask;
    int retryCount;
    private int cabinetTempValue;

    private int checkCount;
    private boolean disabled = false;

    int reset4gCount;
    int uidTimerCount;
    Timer uidTimer;
    TimerTask uidTimerTask;
    private int brokenNetFlag;
    private boolean reporting = false;


    /**
     * Stored inverted relative to setAndroidNoComm's argument: 0 means enabled, 1 means disabled.
     */
    int androidNoComm = 0;
    /**
     * Kept in seconds; the default 5 * 60 is 300.
     */
    int noCommRebootTime = 5 * 60;

    private String lastUpload;

    private int lastCommand;
    private int pollCount;
    private int statusFlag;
    private int commFlag;
    int restartCount = 0;

    UidReceiver uidReceiver;

    String deviceId = "";
    String uidData = "";
    private String androidVersion;
    String deviceModel = "";
    ProgressListener brokenNetListener;
    public StateListener stateListener;
    private NetWorkConnectReceiver networkReceiver;
    /**
     * Created in the field initializer so it already exists when the constructor attaches it to
     * the receiver.
     */
    private NetWorkConnectReceiver.NetworkConnectListener networkListener = new NetworkStateCallback(this);

    /**
     * 99 is non-negative, so reportStatus leaves rssi_4g out until this is set to a negative
     * reading.
     */
    int rssi4g = 99;

    private String lastStatus;
    private String lastPush;
    private String lastError;
    private String heartbeatPayload;

    private String lastUrl;
    private String lastMessage;
    private String lastReply;
    private String lastRequest;

    private String lastNetType_string;
    /**
     * Ignores its argument and always returns false.
     */
    private static boolean isLegacy(VendingController controller) {
        return false;
    }

    /**
     * Used as both the initial delay and the period of the retry timer.
     */
    private int retryIntervalMs = 1000;
    DataListener callback;
    /**
     * Repeats the constructor's setup; the earlier receiver is unregistered first so it is not
     * registered twice.
     */
    private void initNetwork() {
        this.cancelTimer();
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
        networkReceiver = new NetWorkConnectReceiver();
        IntentFilter ints = new IntentFilter();
        ints.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, ints);
        networkReceiver.setOnNetworkListe(networkListener);
        // If the native call throws, uidData keeps its previous value and the broadcast fallback
        // below decides what happens.
        try {
            Kaypad pad = new Kaypad();
            uidData = pad.getUidData();
            pad.release_Kaypad();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a native identifier, listens for the uid reply and then asks for it; the
        // receiver must be registered before the request is sent or the reply could be missed.
        if (isEmpty(uidData)) {
            uidReceiver = new UidReceiver(this);

            IntentFilter ints0 = new IntentFilter();
            ints0.addAction("tb_action_uid_send");
            context.registerReceiver(uidReceiver, ints0);
            Intent it = new Intent();
            it.setAction("tb_action_uid_req");
            context.sendBroadcast(it);
        }
        serverIp = Prefs.getString("ip");
        serverPort = Prefs.getIntWithDefault("port", serverPort);
        deviceId = Prefs.getStringWithDefault("device_id_sdk", deviceId);
        // checkSelfPermission returns 0 when granted, so the ternary yields 1 only with
        // permission; the SDK check is needed because Context.checkSelfPermission exists from API
        // 23.
        if ((Build.VERSION.SDK_INT >= 23) && ((context.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0 ? 0 : 1) != 0)) {
            TelephonyManager tm_tmp = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simNumber = tm_tmp.getSimSerialNumber();
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Signal readings reach SignalStrengthListener, which holds this controller.
        telephonyManager.listen(new SignalStrengthListener(this), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        androidVersion = DeviceInfo.getVersionName(context);
    }

    private void registerUidReceiver() {
        uidReceiver = new UidReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tb_action_uid_send");
        context.registerReceiver(uidReceiver, intentFilter);
        Intent it = new Intent();
        it.setAction("tb_action_uid_req");
        context.sendBroadcast(it);
    }

    /**
     * Uploads only when the stored value changes; e.g. enabled=false gives 1, and if androidNoComm
     * was 0 it becomes 1 and {"android_no_comm":1} is uploaded.
     */
    public final void setAndroidNoComm(boolean enabled) {
        final int value = enabled ? 0 : 1;
        if (value != androidNoComm) {
            androidNoComm = value;
            HashMap data = new HashMap();
            data.put("android_no_comm", androidNoComm);
            uploadStatus(data);
        }
    }

    /**
     * Converts minutes to seconds; 10 gives 600 and is uploaded, while 5 matches the default 300
     * and uploads nothing.
     */
    public final void setNoCommRebootTime(int minutes) {
        final int value = minutes * 60;
        if (value != noCommRebootTime) {
            noCommRebootTime = value;
            HashMap params = new HashMap();
            params.put("no_comm_reboot_time", noCommRebootTime);
            uploadStatus(params);
        }
    }

    /**
     * Unlike the two setters above, a change here is not uploaded; reportStatus sends it later as
     * "enable".
     */
    public final void setDisabled(boolean disabled) {
        if (disabled != this.disabled) {
            this.disabled = disabled;
        }
    }

    /**
     * True only when the result equals PERMISSION_GRANTED.
     */
    private boolean hasPermission(String indicator) {
        return context.checkSelfPermission(indicator) == PackageManager.PERMISSION_GRANTED;
    }

    private String readSimSerial() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimSerialNumber();
    }

    public final String getDeviceId() {
        return deviceId;
    }

    private String getUidData() {
        return uidData;
    }

    /**
     * Treats null and "" alike, so callers need no separate null check.
     */
    static boolean isEmpty(String input) {
        return input == null || input.isEmpty();
    }

    /**
     * Unregisters any existing receiver before registering a new one, so CONNECTIVITY_CHANGE is
     * not delivered twice.
     */
    private void reregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
        networkReceiver = new NetWorkConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, intentFilter);
        networkReceiver.setOnNetworkListe(networkListener);
    }

    void fetchControl() {
        // Skipped until uidData is known, since the query is keyed by it.
        if (!isEmpty(uidData)) {
            String url = "http://data.vendor.example/device/vending/control?uiddata=" + uidData;
            HttpRequestUtil.getInstance().get(url, new EnableConfigCallback(this));
        }
    }

    /**
     * Adds uid_data and device_id to the caller's map, so the map is changed. When offline,
     * nothing is sent and the data is dropped.
     */
    void uploadStatus(Map data) {
        if (data != null && NetworkUtil.isConnected(context)) {
            data.put("uid_data", uidData);
            data.put("device_id", deviceId);
            String json = JsonUtils.mapToJson(data);
            String url = "http://data.vendor.example/device/vending/status/upload";
            // The map is posted, and its JSON string form goes to the callback alongside it.
            HttpRequestUtil.getInstance().postJson(url, data, new StatusUploadResultCallback(this, json));
        }
    }

    /**
     * Builds the query even when uidData is empty, and uses the retrying request.
     */
    void fetchStatus() {
        String url = "http://data.vendor.example/device/vending/status?uiddata=" + uidData;
        HttpRequestUtil.getInstance().getWithRetry(url, new LocationCallback(this));
    }

    /**
     * Returns early when offline; otherwise the reply goes to ServerAddressCallback.
     */
    void fetchIp() {
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        String url = "http://root.vendor.example/server/comm/ip?token=YOUR_TOKEN";
        HttpRequestUtil.getInstance().getWithRetry(url, new ServerAddressCallback(this));
    }

    void fetchDeviceId() {
        String url = "http://data.vendor.example/device/id?uiddata=" + uidData;
        HttpRequestUtil.getInstance().getWithRetry(url, new DeviceIdCallback(this));
    }

    /**
     * simNumber is set only if READ_PHONE_STATE was granted at construction, so without it this
     * never sends.
     */
    void fetchSimNumber() {
        if (simNumber != null && NetworkUtil.isConnected(context)) {
            String url = "http://data.vendor.example/simcard?simnumber=" + simNumber;
            HttpRequestUtil.getInstance().get(url, new CustomNameCallback(this));
        }
    }

    /**
     * Does nothing if a client exists. resetSocket runs first: with no client it skips closing,
     * but it still schedules a ReconnectTask 10 s later when online and clears lastResponse. The
     * new client then runs on its own thread.
     */
    void startSocket() {
        if (socketClient == null) {
            resetSocket();
            socketClient = new SocketClient(serverIp, serverPort, new DeviceSessionCallback(this));
            new Thread(socketClient).start();
        }
    }

    /**
     * Gathers counters and settings into one map for uploadStatus, which adds the identifiers and
     * skips sending when offline.
     */
    public final void reportStatus() {
        HashMap data = new HashMap();
        data.put("reboot_times_4g", FrameSender.getReset4gTime());
        data.put("disconnect_num", FrameSender.getBrokenNetTime());
        // Work time is multiplied by 60; e.g. 3 gives 180.
        data.put("turn_on_time", FrameSender.getWorkTime() * 60);
        data.put("turn_on_num", FrameSender.getTimesCount());
        data.put("android_ver", androidVersion);
        data.put("sdk_ver", "2.5.2");
        // mcu_ver is the string form of DeviceState.getWeight(), and cabinet_temp below is
        // DeviceState.getCoinCount().
        data.put("mcu_ver", String.valueOf(DeviceState.getWeight()));
        data.put("connect_times_2g", FrameSender.getConn2gTimes());
        data.put("cabinet_temp", DeviceState.getCoinCount());
        data.put("android_no_comm", androidNoComm);
        data.put("no_comm_reboot_time", noCommRebootTime);
        // Sent as the inverse of disabled: 1 when enabled, 0 when disabled.
        data.put("enable", disabled ? 0 : 1);

        // The optional fields are added only when known, so the server sees no null or placeholder
        // values.
        if (simNumber != null) {
            data.put("sim_number", simNumber);
        }
        if (rssi4g < 0) {
            data.put("rssi_4g", rssi4g);
        }
        if (simCustomer != null) {
            data.put("sim_customer", simCustomer);
        }
        uploadStatus(data);
    }

    /**
     * The first argument is used as the request URL and is also passed to the callback.
     */
    private void postData(String serverIp, Map data) {
        HttpRequestUtil.getInstance().postJsonWithRetry(serverIp, data, new UploadJsonCallback(this, serverIp));
    }

    /**
     * Closes and drops any client and counts the restart. When online, schedules a ReconnectTask
     * 10 s later; when offline, nothing is scheduled here.
     */
    void restartSocket() {
        if (socketClient != null) {
            socketClient.close();
            socketClient = null;
            ++restartCount;
        }
        if (NetworkUtil.isConnected(context)) {
            cancelTimer();
            timer = new Timer();
            timerTask = new ReconnectTask(this);
            if (timer != null) {
                timer.schedule(timerTask, 10000L);
            }
        }
    }

    /**
     * Same as restartSocket, and also clears lastResponse so earlier reply data does not carry
     * over to the next connection.
     */
    final void resetSocket() {
        if (socketClient != null) {
            socketClient.close();
            socketClient = null;
            ++restartCount;
        }
        if (NetworkUtil.isConnected(context)) {
            cancelTimer();
            timer = new Timer();
            timerTask = new ReconnectTask(this);
            if (timer != null) {
                timer.schedule(timerTask, 10000L);
            }
        }

        lastResponse = "";
    }

    /*处理服务器推送的命令*/
    void handleCommand(String response) {
        // Clears the log first, then drops replies that JsonUtils cannot parse.
        FileLogger.deleteTbLog();
        JSONObject json = JsonUtils.parseJson(response);
        if (json == null) return;
        // Device command messages set the enable state before the request check. If such a message
        // is also a push containing "enable", handleEnableState runs twice with the same value.
        if (response.contains("\"device\":\"command\"") && response.contains("enable")) {
            int enable = JsonUtils.getInt(json, "enable");
            handleEnableState(enable);
        }
        if (!json.has("request")) return;
        String requestPath = JsonUtils.getString(json, "request");
        // Only these two request paths go on to the push handling below.
        if (!("/device/control/push".equals(requestPath) || "/device/vending/control/push".equals(requestPath))) {
            return;
        }
        // Keys are tested by substring in a fixed order, and the first match wins. For example, a
        // push containing both "enable" and "reboot_4g" only changes the enable state.
        if (response.contains("enable")) {
            int enableState = JsonUtils.getInt(json, "enable");
            handleEnableState(enableState);
            return;
        }
        if (response.contains("reboot_4g")) {
            int resetFlag = JsonUtils.getInt(json, "reboot_4g");
            // Any value other than 1 leaves the module alone.
            if (resetFlag == 1) {
                SerialOperation.getInstanceof().reset4G_Module();
            }
            return;
        }
        if (response.contains("reboot_android")) {
            try {
                execShell("reboot");
            } catch (Exception ignored) {
            }
            return;
        }
        if (response.contains("android_no_comm")) {
            // A value of 1 turns serial communication off; any other value turns it on.
            boolean enabled = JsonUtils.getInt(json, "android_no_comm") != 1;
            SerialOperation.getInstanceof().setSerialEnable(enabled);
            return;
        }
        if (response.contains("no_comm_reboot_time")) {
            int commTime = JsonUtils.getInt(json, "no_comm_reboot_time");
            // Seconds become whole minutes, and values from 1 to 59 become 1 minute. For example,
            // 300 gives 5, 90 gives 1, 30 gives 1, 0 gives 0 and -120 gives -2.
            SerialOperation.getInstanceof().setConnCheckTime((commTime <= 0 || commTime >= 60) ? commTime / 60 : 1);
            return;
        }
        if (response.contains("cabinet_temp")) {
            int temp = JsonUtils.getInt(json, "cabinet_temp");
            // The temperature is passed with index 0.
            SerialOperation.getInstanceof().setCabinetTemp(0, temp);
            return;
        }
        if (response.contains("system_settings")) {
            int flag = JsonUtils.getInt(json, "system_settings");
            // Only a value of 1 opens the system settings screen.
            if (flag == 1) {

                String pkgname = "com.android.settings";
                String clsnmae = "com.android.settings.Settings";
                Context c = context;
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory("android.intent.category.LAUNCHER");
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // non-activity Context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentName cn = new ComponentName(pkgname, clsnmae);
                    intent.setComponent(cn);
                    c.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (response.contains("open_url")) {
            String url = JsonUtils.getString(json, "open_url");
            // Only strings starting with "http" are opened; null or other values fall through and
            // do nothing.
            if (url != null && url.startsWith("http")) {
                try {
                    String pkgname = "com.UCMobile";
                    String clsnmae = "com.UCMobile.main.UCMobile";
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Targets a specific browser package when it is installed; otherwise the
                    // system picks the handler for the VIEW intent. Launch errors are ignored.
                    if (AppUtil.isInstalled(context, pkgname)) {
                        intent.setClassName(pkgname, clsnmae);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception ignored) {
                }
                return;
            }
        }

    }

    /**
     * 0 calls onOpened and sets disabled; 1 calls onClosed and clears it; other values change
     * nothing. The listener is called before the flag changes.
     */
    public final void handleEnableState(int enable) {
        switch (enable) {
            case 0:
                if (stateListener != null) {
                    stateListener.onOpened();
                }
                disabled = true;
                return;
            case 1:
                if (stateListener != null) {
                    stateListener.onClosed();
                }
                disabled = false;
                return;
        }
    }

    private void listenPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener stateListener = new SignalStrengthListener(this);
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    void sendMessage(String message) {
        // Clears the log. The message is dropped when there is no client or the text is empty, and
        // otherwise is encoded with the platform default charset for the client to send.
        FileLogger.deleteTbLog();
        if (socketClient != null && !isEmpty(message)) {
            socketClient.setPendingData(message.getBytes());
        }
    }

    /**
     * Schedules the same 10 s reconnect as restartSocket, without closing the client.
     */
    private void restartTimer() {
        if (NetworkUtil.isConnected(context)) {
            cancelTimer();
            timer = new Timer();
            timerTask = new ReconnectTask(this);
            if (timer != null) {
                timer.schedule(timerTask, 10000L);
            }
        }
    }

    /**
     * Cancels both the task and the timer and nulls them, so the next schedule starts from a fresh
     * Timer.
     */
    final void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    final void cancelRetryTimer() {
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        // Resets the counter as well, so each call to scheduleRetry leaves retryCount at 0.
        retryCount = 0;
    }

    void scheduleRetry(int dur) {
        // A slot height of exactly 1 disables retries.
        if (DeviceState.getSlotHeight() == 1) return;
        // At 10 or more, the listener is notified and no new timer starts; the count has to be
        // raised elsewhere, since scheduling zeroes it.
        if (retryCount >= 10) {
            if (brokenNetListener != null) {
                brokenNetListener.onComplete();
            }
        } else {
            cancelRetryTimer();
            retryTimer = new Timer();
            retryTask = new IntervalTask(this, dur);
            if (retryTimer != null) {
                // IntervalTask runs 1000 ms after scheduling and then every 1000 ms with the given
                // duration; e.g. checkBrokenNet passes 180.
                retryTimer.schedule(retryTask, retryIntervalMs, retryIntervalMs);
            }
        }
    }

    final void resetModule() {
        // Counts the reset before asking the serial layer to restart the 4G module.
        ++reset4gCount;
        SerialOperation.getInstanceof().reset4G_Module();
    }

    void checkBrokenNet() {
        // Slot heights of 1 or less skip the handling, which also covers scheduleRetry's own
        // check.
        if (DeviceState.getSlotHeight() <= 1) return;
        // The disconnect counter is raised and saved under "machine_status_broken_net" so it
        // persists. The retry is scheduled and the module reset after that.
        FrameSender.setBrokenNetTime(FrameSender.getBrokenNetTime() + 1);
        scheduleRetry(180);
        Prefs.putInt("machine_status_broken_net", FrameSender.getBrokenNetTime());
        resetModule();

    }

    final void cancelUidTimer() {
        if (uidTimerTask != null) {
            uidTimerTask.cancel();
            uidTimerTask = null;
        }
        if (uidTimer != null) {
            uidTimer.cancel();
            uidTimer = null;
        }
        // Resets the counter, so a restarted uid timer counts from zero.
        uidTimerCount = 0;
    }

    private void startUidTimer() {
        cancelUidTimer();
        uidTimer = new Timer();
        // UptimeTask runs 1 s after scheduling and then every second until cancelUidTimer runs.
        uidTimerTask = new UptimeTask(this);
        if (uidTimer != null) {
            uidTimer.schedule(uidTimerTask, 1000L, 1000L);
        }
    }

    public final void setStateListener(StateListener callback) {
        stateListener = callback;
    }

    public final void setCallback(DataListener callback) {
        this.callback = callback;
    }

    public final void setBrokenNetListener(ProgressListener listener) {
        brokenNetListener = listener;
    }

    public VendingController(Context context) {
        this.context = context;
        // In a new instance, timer and networkReceiver are still null, so these calls do nothing
        // and the setup below matches initNetwork.
        cancelTimer();
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
        networkReceiver = new NetWorkConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, intentFilter);
        networkReceiver.setOnNetworkListe(networkListener);
        try {
            Kaypad pad = new Kaypad();
            uidData = pad.getUidData();
            pad.release_Kaypad();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isEmpty(uidData)) {
            uidReceiver = new UidReceiver(this);
            IntentFilter intentFilter0 = new IntentFilter();
            intentFilter0.addAction("tb_action_uid_send");
            context.registerReceiver(uidReceiver, intentFilter0);
            Intent it = new Intent();
            it.setAction("tb_action_uid_req");
            context.sendBroadcast(it);
        }
        serverIp = Prefs.getString("ip");
        serverPort = Prefs.getIntWithDefault("port", serverPort);
        deviceId = Prefs.getStringWithDefault("device_id_sdk", deviceId);
        // The serial number is read only on API 23+ with READ_PHONE_STATE granted; otherwise
        // simNumber stays null.
        if ((Build.VERSION.SDK_INT >= 23)) {
            boolean result = context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;

            if (result) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                simNumber = telephonyManager.getSimSerialNumber();
            }
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener listener = new SignalStrengthListener(this);
        tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        androidVersion = DeviceInfo.getVersionName(context);
    }

    /*执行 shell 命令并打印输出*/
    static void execShell(String cmd) {
        // Collects the process's standard output in 1024-char chunks and prints it; IOException is
        // logged and not rethrown. In the finally block the process is destroyed and the reader
        // closed, even on failure.
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        BufferedReader reader = null;
        try {
            proc = runtime.exec(cmd);
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            StringBuffer result = new StringBuffer();
            int read;

            char[] buffer = new char[1024];
            while ((read = reader.read(buffer)) != -1) {
                result.append(buffer, 0, read);
            }
            System.out.print(result.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (proc != null) {
                    proc.destroy();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (runtime != null) {
                runtime.gc();
            }
        }
    }
}
