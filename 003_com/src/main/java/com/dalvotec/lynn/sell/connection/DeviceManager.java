/*
 * Connects a vending device to its backend. On construction it registers a connectivity receiver
 * and takes the device UID from a native keypad library, or else asks for it by broadcast and
 * waits for a reply. It also loads the server address and device id from preferences and starts
 * listening for signal strength. HTTP calls built from the UID fetch control, status, server
 * address, device id and SIM data, and status maps are posted as JSON with the UID and device id
 * added. A SocketClient runs on its own thread, and server messages reach handleServerMessage,
 * which toggles enablement, resets the 4G module, reboots, changes serial settings or opens
 * activities. The connect, retry and poll timers are each cancelled before a replacement is made.
 */
package com.dalvotec.lynn.sell.connection;

import android.content.BroadcastReceiver;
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
import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.serial.FrameSender;
import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.AppUtil;
import com.dalvotec.lynn.sell.util.DeviceInfo;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.HttpRequestUtil;
import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.NetworkUtil;
import com.dalvotec.lynn.sell.util.PreferenceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DeviceManager {

    private final String tag = DeviceManager.class.getName();

    /**
     * Used as the port until preferences supply one; init passes the current serverPort as the
     * default to PreferenceHelper.getInt, so this value survives when no port is stored.
     */
    private static final int DEFAULT_PORT = 39365;

    Context context;

    public EnableListener enableListener;

    MessageListener messageListener;

    String uidData = "";

    String deviceId = "";

    /**
     * Starts at 99, which is not negative, so reportStatus leaves rssi_4g out until a real
     * (negative) reading has been stored.
     */
    int rssi4g = 99;

    String simNumber;

    String serverIp = "";

    int serverPort = DEFAULT_PORT;

    /**
     * Null means no connection exists; startConnection only builds a client when this is null, and
     * reconnect and resetConnection close it and set it back to null.
     */
    SocketClient socketClient;

    String pendingData = "";

    String simCustomer;

    /**
     * Incremented each time reconnect or resetConnection closes an existing client;
     * setReconnectCount lets other code reset it.
     */
    int reconnectCount = 0;

    private boolean connected = false;

    private NetWorkConnectReceiver.NetworkConnectListener networkListener = new NetworkTypeListener(this);

    private Timer connectTimer;

    private TimerTask connectTask;

    // ---- Periodic polling with retry ----

    RetryListener retryListener;

    /**
     * Ticks counted by the retry timer; it goes back to zero when it reaches the limit passed to
     * scheduleRetry and whenever cancelRetryTimer runs.
     */
    private int retryCount;

    private int flagCount;

    private Timer retryTimer;

    private TimerTask retryTask;

    /**
     * Delay and period of the retry timer in milliseconds, so one tick is about one second.
     */
    private int retryPeriod = 1000;

    /**
     * Incremented by each reset4G call; the retry task cancels its own timer once this reaches 10,
     * which caps automatic 4G resets.
     */
    int reset4gCount;

    // ---- Misc flags ----

    private int unusedFlag;

    /** Whether the device is enabled (vending allowed). */
    private boolean enabled = false;

    Timer pollTimer;

    TimerTask pollTask;

    int pollCount;

    private int lastPollTime = 0;

    private int lastCheckTime = 0;

    private String tempId;

    private String androidVer;

    private int bootCount = 0;

    /**
     * Held in seconds; setNoCommRebootTime converts minutes before comparing and storing.
     */
    int noCommRebootTime = 300;

    /**
     * Holds 0 or 1 as set by setNoCommFlag and is sent as android_no_comm in status uploads.
     */
    int androidNoComm = 0;

    private int sleepCount = 0;

    private int wakeCount = 0;

    private UidReceiver uidReceiver;

    private NetWorkConnectReceiver networkReceiver;

    // ---- State flags ----

    private String lastCommand;

    private String lastResponse;

    private int lastErrorCode;

    private String lastStatus;

    private int netState;

    private String lastBody;

    private String lastUrl;

    private String lastSimNo;

    private String lastOpenUrl;

    private String lastPackage;

    private String lastReply;

    private String lastEvent;

    private String lastTopic;

    String statusText = "";

    private String lastResult;

    private int lastState;

    private int lastValue;

    public DeviceManager(Context context) {
        this.context = context;
        init();
    }

    /**
     * Initialises the network receiver, UID, stored settings and phone-state listener.
     */
    private void init() {
        // Register network change receiver
        cancelConnectTimer();
        // On the first call from the constructor this is still null, so nothing is unregistered;
        // the check only matters if init runs again.
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
        networkReceiver = new NetWorkConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, filter);
        // The listener is attached after registration, so connectivity changes go to
        // NetworkTypeListener bound to this manager.
        networkReceiver.setOnNetworkListe(networkListener);

        // Read UID from the keypad library, otherwise request it by broadcast
        try {
            // The native library is asked for the UID first; any exception leaves uidData as the
            // empty string, which starts the broadcast fallback below.
            Kaypad kaypad = new Kaypad();
            uidData = kaypad.getUidData();
            kaypad.release_Kaypad();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The receiver is registered before the request is sent so a quick reply is not missed;
        // UidReceiver fills uidData later and unregisters itself.
        if (isEmptyString(uidData)) {
            uidReceiver = new UidReceiver();
            IntentFilter uidFilter = new IntentFilter();
            uidFilter.addAction("tb_action_uid_send");
            context.registerReceiver(uidReceiver, uidFilter);

            Intent uidRequest = new Intent();
            uidRequest.setAction("tb_action_uid_req");
            context.sendBroadcast(uidRequest);
        }

        // Load persisted settings
        serverIp = PreferenceHelper.getString("ip");
        // Stored values replace the defaults: the port keeps DEFAULT_PORT and the device id keeps
        // the empty string when nothing is saved.
        serverPort = PreferenceHelper.getInt("port", serverPort);
        deviceId = PreferenceHelper.getStringWithDefault("device_id_sdk", deviceId);

        // Read SIM serial number on Android 6.0+ when the runtime permission is granted
        if (Build.VERSION.SDK_INT >= 23
                && hasPermission("android.permission.READ_PHONE_STATE")) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            simNumber = telephonyManager.getSimSerialNumber();
        }

        // Listen for signal strength
        TelephonyManager phoneManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // SignalStrengthListener gets this manager, which lets it update rssi4g as readings
        // arrive.
        phoneManager.listen(new SignalStrengthListener(this),
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        androidVer = DeviceInfo.getVersionName(context);
    }

    /**
     * Registers the UID receiver and requests the UID by broadcast.
     */
    private void registerUidReceiver() {
        uidReceiver = new UidReceiver();
        IntentFilter uidFilter = new IntentFilter();
        uidFilter.addAction("tb_action_uid_send");
        context.registerReceiver(uidReceiver, uidFilter);

        Intent uidRequest = new Intent();
        uidRequest.setAction("tb_action_uid_req");
        context.sendBroadcast(uidRequest);
    }

    /**
     * Updates the no-communication flag and reports it when it changes.
     */
    public final void setNoCommFlag(boolean disabled) {
        // A true argument stores 0 and false stores 1; an upload is sent only when the stored
        // value changes, so repeated calls with the same flag cause no network traffic.
        int value = disabled ? 0 : 1;
        if (value != androidNoComm) {
            androidNoComm = value;
            Map status = new HashMap();
            status.put("android_no_comm", androidNoComm);
            uploadStatus(status);
        }
    }

    /**
     * Sets the no-communication reboot timeout (in minutes).
     * Reports a status update when the value changes.
     */
    public final void setNoCommRebootTime(int minutes) {
        // For example 5 minutes becomes 300 seconds, which equals the default, so nothing is
        // uploaded; 10 minutes becomes 600, which is stored and reported.
        int seconds = minutes * 60;
        if (seconds != noCommRebootTime) {
            noCommRebootTime = seconds;
            Map status = new HashMap();
            status.put("no_comm_reboot_time", noCommRebootTime);
            uploadStatus(status);
        }
    }

    public final void setEnabled(boolean flag) {
        if (flag != enabled) {
            enabled = flag;
        }
    }

    /**
     * Checks whether a single permission is granted.
     *
     * @param permission the permission string to check
     * @return {@code true} if the permission is already granted
     */
    private boolean hasPermission(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private String getSimSerial() {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimSerialNumber();
    }

    public final String getDeviceId() {
        return deviceId;
    }

    private String getUidData() {
        return uidData;
    }

    /**
     * Registers the network-change broadcast receiver.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
        networkReceiver = new NetWorkConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, filter);
        networkReceiver.setOnNetworkListe(networkListener);
    }

    /**
     * Fetches control instructions from the server.
     */
    void fetchControl() {
        // Without a UID the server cannot identify the device, so the request is skipped until the
        // UID is known.
        if (!isEmptyString(uidData)) {
            String url = "http://data.devicehub.example/device/vending/control?uiddata=" + uidData;
            HttpRequestUtil.getInstance().get(url, new ControlCallback(this));
        }
    }

    /**
     * Reports machine status to the server via HTTP POST (JSON).
     *
     * @param statusParams key-value pairs to upload
     */
    void uploadStatus(Map statusParams) {
        // Returns quietly when offline, so the update is not queued or retried here; callers that
        // need it must send it again later.
        if (statusParams == null || !NetworkUtil.isConnected(context)) {
            return;
        }
        // The caller's map is changed in place by adding the identifiers, so a map passed in also
        // holds uid_data and device_id afterwards.
        statusParams.put("uid_data", uidData);
        statusParams.put("device_id", deviceId);
        String body = JsonUtils.mapToJsonString(statusParams);
        String url = "http://data.devicehub.example/device/vending/status/upload";
        HttpRequestUtil.getInstance().postJson(url, statusParams, new HttpRequestUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                new StringBuilder("uploadDeviceStatus onReqSucceed  strParameter + ").append(body)
                        .append(" -- result = ").append(result);
                FileLogger.deleteTbLog();
            }

            @Override
            public void onFailure2() {
                FileLogger.deleteTbLog();
            }
        });
    }

    /**
     * Fetches the vending status from the server.
     */
    void fetchStatus() {
        String url = "http://data.devicehub.example/device/vending/status?uiddata=" + uidData;
        // Unlike fetchControl, this sends the request even when uidData is empty.
        HttpRequestUtil.getInstance().getWithRetry(url, new StatusCallback(this));
    }

    /**
     * Fetches the server IP from the ROOT server.
     */
    void fetchServerIp() {
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        String url = "http://root.devicehub.example/server/comm/ip?token=YOUR_TOKEN";
        HttpRequestUtil.getInstance().getWithRetry(url, new ServerIpCallback(this));
    }

    /**
     * Fetches the device ID from the server.
     */
    void fetchDeviceId() {
        String url = "http://data.devicehub.example/device/id?uiddata=" + uidData;
        HttpRequestUtil.getInstance().getWithRetry(url, new DeviceIdCallback(this));
    }

    /**
     * Queries the server with the SIM number when it is known.
     */
    void fetchSimNumber() {
        // simNumber is set only in init when the permission is granted on API 23 or later;
        // otherwise this method does nothing.
        if (simNumber == null || !NetworkUtil.isConnected(context)) {
            return;
        }
        String url = "http://data.devicehub.example/simcard?simnumber=" + simNumber;
        HttpRequestUtil.getInstance().get(url, new SimCallback(this));
    }

    /**
     * Creates a SocketClient and starts the TCP connection thread.
     */
    void startConnection() {
        // A new client is built only when none exists, so repeated calls while connected do not
        // open a second socket.
        if (socketClient == null) {
            // With socketClient already null this call closes nothing; when the network is up it
            // schedules a ConnectTask ten seconds ahead, and it always clears pendingData before
            // the new client starts.
            resetConnection();

            SocketListener listener = new SocketListener(this);
            socketClient = new SocketClient(serverIp, serverPort, listener);
            // SocketClient is a Runnable run on a new thread, so the connection work stays off the
            // calling thread.
            new Thread(socketClient).start();
        }
    }

    /**
     * Collects device metrics and uploads them via {@link #uploadStatus}.
     */
    public final void reportStatus() {
        Map status = new HashMap();
        // Counters kept by FrameSender and RuntimeSettings are collected into one map so the
        // server gets them in a single JSON upload.
        status.put("reboot_times_4g", FrameSender.getReset4gTime());
        status.put("disconnect_num", FrameSender.getBrokenNetTime());
        status.put("turn_on_time", FrameSender.getWorkTime() * 60);
        status.put("turn_on_num", FrameSender.getTimesCount());
        status.put("android_ver", androidVer);
        status.put("sdk_ver", "1.0.3");
        status.put("mcu_ver", String.valueOf(RuntimeSettings.getScaleFactor()));
        status.put("connect_times_2g", FrameSender.getConn2gTimes());
        status.put("cabinet_temp", RuntimeSettings.getBatchSize());
        status.put("android_no_comm", androidNoComm);
        status.put("no_comm_reboot_time", noCommRebootTime);
        // Reported as 0 when enabled and 1 when disabled, matching the codes onEnableChanged
        // receives.
        status.put("enable", enabled ? 0 : 1);
        if (simNumber != null) {
            status.put("sim_number", simNumber);
        }
        // Only negative values are sent, which leaves out the starting value of 99.
        if (rssi4g < 0) {
            status.put("rssi_4g", rssi4g);
        }
        if (simCustomer != null) {
            status.put("sim_customer", simCustomer);
        }
        uploadStatus(status);
    }

    /**
     * Posts a JSON body to the given URL.
     *
     * @param url    target endpoint
     * @param params JSON body parameters
     */
    private void postJson(String url, Map params) {
        HttpRequestUtil.getInstance().postJsonWithRetry(url, params, new HttpRequestUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                new StringBuilder("url = ").append(url).append("  uploadPostJson onReqSucceed result = ").append(result);
                FileLogger.deleteTbLog();
            }

            @Override
            public void onFailure2() {
            }
        });
    }

    /**
     * Reconnect to the server — disconnects and waits 10 seconds before
     * attempting a reconnection.
     */
    void reconnect() {
        // Closing first and setting the field to null lets startConnection build a fresh client
        // later.
        if (socketClient != null) {
            socketClient.close();
            socketClient = null;
            reconnectCount++;
        }
        // A reconnect is scheduled only when the network is up; otherwise nothing is pending until
        // another caller schedules one.
        if (NetworkUtil.isConnected(context)) {
            cancelConnectTimer();
            connectTimer = new Timer();
            connectTask = new ConnectTask(this);
            // Same close-then-schedule steps as reconnect, but pendingData is also cleared so
            // partial data from the old connection is not carried into the new one.
            if (connectTimer != null) {
                connectTimer.schedule(connectTask, 10 * 1000L);
            }
        }
    }

    /**
     * Disconnects, schedules a reconnection and clears the pending data.
     */
    final void resetConnection() {
        if (socketClient != null) {
            socketClient.close();
            socketClient = null;
            reconnectCount++;
        }
        if (NetworkUtil.isConnected(context)) {
            cancelConnectTimer();
            connectTimer = new Timer();
            connectTask = new ConnectTask(this);
            if (connectTimer != null) {
                connectTimer.schedule(connectTask, 10 * 1000L);
            }
        }
        pendingData = "";
    }

    /**
     * Handles messages received from the server.
     *
     * @param msg message string from server
     */
    void handleServerMessage(String msg) {
        FileLogger.deleteTbLog();
        // The message is parsed first; text that is not a JSON object is ignored entirely.
        JSONObject json = JsonUtils.parseJsonObject(msg);
        if (json != null) {
            // A command-type message with an enable field is handled here, and if it also carries
            // a control-push request with enable, onEnableChanged runs again in the branch below
            // with the same value.
            if (msg.contains("\"device\":\"command\"") && msg.contains("enable")) {
                int enable = JsonUtils.getIntValue(json, "enable");
                onEnableChanged(enable);
            }
            if (json.has("request")
                    && ("/device/control/push".equals(JsonUtils.getStringValue(json, "request"))
                    || "/device/vending/control/push".equals(JsonUtils.getStringValue(json, "request")))) {
                // The checks search the raw text and form an else-if chain, so only the first key
                // found is handled: a push containing both enable and reboot_4g changes only the
                // enable state.
                if (msg.contains("enable")) {
                    int enable = JsonUtils.getIntValue(json, "enable");
                    onEnableChanged(enable);
                } else if (msg.contains("reboot_4g")) {
                    int reboot = JsonUtils.getIntValue(json, "reboot_4g");
                    if (reboot == 1) {
                        SerialOperation.getInstanceof().reset4G_Module();
                    }
                } else if (msg.contains("reboot_android")) {
                    try {
                        // Runs through runCommand; any failure is dropped and handling of the
                        // message ends.
                        runCommand("reboot");
                    } catch (Exception e) {
                    }
                } else if (msg.contains("android_no_comm")) {
                    int noComm = JsonUtils.getIntValue(json, "android_no_comm");
                    // The server sends 1 to mean no communication, so 1 turns serial off and any
                    // other value turns it on.
                    boolean enableComm = noComm == 1 ? false : true;
                    SerialOperation.getInstanceof().setSerialEnable(enableComm);
                } else if (msg.contains("no_comm_reboot_time")) {
                    int delayTime = JsonUtils.getIntValue(json, "no_comm_reboot_time");
                    // The server value is in seconds and is converted to whole minutes, with short
                    // positive values rounded up: 30 becomes 1, 150 becomes 2 through integer
                    // division, and 0 stays 0.
                    if (delayTime > 0 && delayTime < 60) {
                        delayTime = 1;
                    } else {
                        delayTime = delayTime / 60;
                    }
                    SerialOperation.getInstanceof().setConnCheckTime(delayTime);
                } else if (msg.contains("cabinet_temp")) {
                    int temp = JsonUtils.getIntValue(json, "cabinet_temp");
                    SerialOperation.getInstanceof().setCabinetTemp(0, temp);
                } else if (msg.contains("system_settings")) {
                    int openSettings = JsonUtils.getIntValue(json, "system_settings");
                    if (openSettings == 1) {
                        try {
                            // Starts the system Settings activity by explicit component;
                            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                            // Activity.
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.LAUNCHER");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            String packageName = "com.android.settings";
                            String className = "com.android.settings.Settings";
                            intent.setComponent(new ComponentName(packageName, className));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.contains("open_url")) {
                    String url = JsonUtils.getStringValue(json, "open_url");
                    // Only values starting with "http" are opened, so other schemes are ignored.
                    if (url != null && url.startsWith("http")) {
                        try {
                            String packageName = "com.UCMobile";
                            String className = "com.UCMobile.main.UCMobile";
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            // The named browser component is targeted only when its package is
                            // installed; otherwise the VIEW intent is left for the system to
                            // resolve.
                            if (AppUtil.isInstalled(context, packageName)) {
                                intent.setClassName(packageName, className);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Enable state changed callback.
     *
     * @param enable 0 = enable, 1 = disable
     */
    public final void onEnableChanged(int enable) {
        // Codes are inverted from what the name suggests: 0 enables and 1 disables; any other
        // value changes nothing and calls no listener.
        switch (enable) {
            case 0:
                // The listener is called before the flag is updated, so during the callback
                // enabled still holds the previous state.
                if (enableListener != null) {
                    enableListener.onEnable();
                }
                enabled = true;
                break;
            case 1:
                if (enableListener != null) {
                    enableListener.onDisable();
                }
                enabled = false;
                break;
            default:
        }
    }

    /**
     * Registers a PhoneStateListener to track signal strength.
     */
    private void listenPhoneState() {
        TelephonyManager phoneManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        phoneManager.listen(new SignalStrengthListener(this),
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Sends raw string data over the socket connection.
     */
    void sendData(String data) {
        FileLogger.deleteTbLog();
        // Sending is skipped when there is no client or the data is null or empty; the string is
        // encoded with the platform default charset.
        if (socketClient != null && !isEmptyString(data)) {
            socketClient.send(data.getBytes());
        }
    }

    /**
     * Schedules a connection attempt 10 seconds from now if the network
     * is available.
     */
    void scheduleConnect() {
        // The same 10-second connect scheduling as reconnect, without closing the current client.
        if (NetworkUtil.isConnected(context)) {
            cancelConnectTimer();
            connectTimer = new Timer();
            connectTask = new ConnectTask(this);
            if (connectTimer != null) {
                connectTimer.schedule(connectTask, 10 * 1000L);
            }
        }
    }

    /**
     * Cancels any pending connect timer.
     */
    final void setReconnectCount(int count) {
        reconnectCount = count;
    }

    final void setFlagCount(int count) {
        flagCount = count;
    }

    final void cancelConnectTimer() {
        // The task and its timer are both cancelled and set to null, so a later schedule starts
        // from a clean state and no old timer thread keeps running.
        if (connectTask != null) {
            connectTask.cancel();
            connectTask = null;
        }
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    /**
     * Cancels the active retry timer.
     */
    final void cancelRetryTimer() {
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        // Resetting the tick count here means every new retry cycle counts from zero.
        retryCount = 0;
    }

    /**
     * Restarts the retry timer, or notifies the retry listener once the retry
     * limit has been reached.
     *
     * @param limit number of timer ticks before the 4G module is reset
     */
    void scheduleRetry(int limit) {
        // A column count of 1 turns off the retry mechanism; checkBrokenNet likewise acts only
        // when the count is above 1.
        if (RuntimeSettings.getColumnCount() == 1) {
            return;
        }
        // Checked before the old timer is cancelled, so the retry listener is told to give up only
        // when an ongoing cycle has already counted at least 10 ticks.
        if (retryCount >= 10) {
            if (retryListener != null) {
                retryListener.onRetryGiveUp();
            }
            return;
        }
        cancelRetryTimer();
        retryTimer = new Timer();
        retryTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and changes fields shared with the caller's thread
                // without synchronization.
                DeviceManager.this.retryCount++;
                // With limit 180 and a one-second period the module is reset about every 180
                // seconds, and the count restarts at zero each time.
                if (DeviceManager.this.retryCount >= limit) {
                    DeviceManager.this.retryCount = 0;
                    DeviceManager.this.reset4G();
                }
                // After ten resets in total the timer stops itself, though reset4gCount itself is
                // not cleared here.
                if (DeviceManager.this.reset4gCount >= 10) {
                    DeviceManager.this.cancelRetryTimer();
                }
            }
        };
        if (retryTimer != null) {
            retryTimer.schedule(retryTask, (long) retryPeriod, (long) retryPeriod);
        }
    }

    /**
     * Reset the 4G module.
     */
    final void reset4G() {
        reset4gCount++;
        SerialOperation.getInstanceof().reset4G_Module();
    }

    /**
     * Records a network outage, starts the retry timer and resets the 4G module.
     */
    void checkBrokenNet() {
        // Each outage raises the broken-net counter, stores it in preferences so it survives
        // restarts, and resets the 4G module right away as well as on the retry schedule.
        if (RuntimeSettings.getColumnCount() > 1) {
            FrameSender.setBrokenNetTime(FrameSender.getBrokenNetTime() + 1);
            // With the one-second retry period this gives about three minutes between scheduled
            // resets.
            int limit = 180;
            scheduleRetry(limit);
            PreferenceHelper.putInt("machine_status_broken_net", FrameSender.getBrokenNetTime());
            reset4G();
        }
    }

    /**
     * Cancels any active periodic poll.
     */
    final void cancelPoll() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        pollCount = 0;
    }

    /**
     * Starts a 1-second periodic poll timer.
     */
    void startPoll() {
        // Any earlier poll is stopped first so only one PollTask runs, and pollCount goes back to
        // zero.
        cancelPoll();
        pollTimer = new Timer();
        pollTask = new PollTask(this);
        if (pollTimer != null) {
            // The first run comes after one second, then one run each second until cancelPoll.
            pollTimer.schedule(pollTask, 1000L, 1000L);
        }
    }

    static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    public final void setEnableListener(EnableListener listener) {
        enableListener = listener;
    }

    public final void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public final void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    /**
     * Executes a shell command.
     *
     * @param command shell command to execute
     */
    static void runCommand(String command) {
        Runtime runtime = null;
        Process process = null;
        BufferedReader reader = null;
        try {
            runtime = Runtime.getRuntime();
            // The command runs directly, not through a shell, so shell syntax such as pipes is not
            // interpreted.
            process = runtime.exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuffer output = new StringBuffer();
            char[] buffer = new char[1024];
            int bytesRead;
            // Standard output is read to the end before the process is destroyed; error output is
            // not read.
            while ((bytesRead = reader.read(buffer)) != -1) {
                output.append(buffer, 0, bytesRead);
            }
            System.out.print(output.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed and the reader closed even after an IOException during
            // reading.
            try {
                if (process != null) {
                    process.destroy();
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

    private static boolean isReady(DeviceManager manager) {
        return false;
    }

    public interface MessageListener {
        void onDeviceId(String deviceId);
        void onLocation(float longitude, float latitude, String address);
    }

    public interface EnableListener {
        void onEnable();
        void onDisable();
    }

    /**
     * Broadcast receiver for UID data sent by the system.
     */
    public final class UidReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            this.handleUidIntent(intent);
        }

        private void handleUidIntent(Intent intent) {
            // Both the action and the extra must be present; any other broadcast is ignored and
            // the receiver stays registered.
            if ("tb_action_uid_send".equals(intent.getAction())
                    && intent.hasExtra("tb_action_uid_intent")) {
                String uid = intent.getStringExtra("tb_action_uid_intent");
                // The UID is stored before unregistering, so later broadcasts do not reach this
                // receiver and cannot change uidData.
                uidData = uid;
                if (uidReceiver != null) {
                    context.unregisterReceiver(uidReceiver);
                    uidReceiver = null;
                }
            }
        }
    }

    public interface RetryListener {
        /**
         * Supplies the number of 4G resets done so far when a connection succeeds.
         */
        void onConnected(int reset4gCount);
        /** Called when the retry limit has been reached. */
        void onRetryGiveUp();
    }
}
