/*
 * Manages a vending machine's link to its backend. Construction reads the device UID, from a
 * native helper or else by broadcast from another app, loads the stored server address and device
 * ID, and starts watching connectivity and cellular signal strength. HTTP calls push machine info,
 * status and periodic device data and pull control settings, while a TCP client is started and
 * restarted through a 10-second reconnect timer. Text received over TCP is routed by parseTcpData
 * to the enable flag, the serial layer or activity launches. Three Timers share counters with the
 * rest of the class, and the started flag gates the stats upload driven by signal changes.
 */
package com.dalvotec.lynn.sell.machine;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.vallerex.peate.libdevjni.Kaypad;
import com.dalvotec.lynn.sell.broadcast.NetWorkConnectReceiver;
import com.dalvotec.lynn.sell.serial.SerialFrameSender;
import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.config.RuntimeState;
import com.dalvotec.lynn.sell.util.AppUtil;
import com.dalvotec.lynn.sell.util.DeviceInfoUtil;
import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.NetworkUtil;
import com.dalvotec.lynn.sell.util.OkHttpUtil;
import com.dalvotec.lynn.sell.util.OkHttpUtil.ResponseCallback;
import com.dalvotec.lynn.sell.util.PreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VendingDeviceManager {
    
	/**
	 * Log tag passed to every LogUtil call in this class.
	 */
	final String tag = VendingDeviceManager.class.getName();
	 //上下文
    Context context;
    
    private String serverHost;
    private int heartbeatCount;
    private int netFailCount;
    private int reconnectCount;
    // 定时器
    private Timer reconnectTimer;
    //TimerTask类也是一个抽象类,它实现了Runnable接口 
    private TimerTask reconnectTask;
    private int retryDelay;
    
    private int rebootDelay;
    
    // 无通讯重启时间（单位：秒）
    int noCommRebootTime = 300; 
    
    // 定时重置4G模块的计时器
    private Timer netCheckTimer;
    /**
     * Task run on netCheckTimer; startNetCheck replaces the two together and cancelNetCheck nulls
     * them together.
     */
    private TimerTask netCheckTask;
    // 计时次数（秒）
    private int netCheckCount;
    // 计时周期（毫秒）
    private int netCheckPeriod = 1000;
    // 重置4G次数
    int reset4gCount;
    
    
    private int pingCount;
    
    // 周期上报定时器
    Timer commTimer;
    /**
     * Task run on commTimer; startCommTimer and cancelCommTimer replace or null it together with
     * the timer.
     */
    TimerTask commTask;
    /**
     * Comm-timer ticks since the last upload; it climbs to 10 and then returns to 0, and
     * cancelCommTimer also zeroes it.
     */
    int commCount;
    
    private int timeoutCount;
    private int retryCount;
    private String imsi;
    private int statusCount;
    private int statusRetry;
    
    private String sequence;
    
    // 设备ID
    String deviceId;
    
    // 设备类型
    String machineType = "";
    
    // UID字符串
    String uidData;
    
    // MAC地址
    String mac = "";
    
    private String deviceToken;
    
    private int connectCount = 0;

    //重复连接次数
    int reconnectAttempts = 0;

    private String androidVersion;

    // SIM卡序列号
    private String simNumber;

    String simCustomer;

    /* 监听4G状态 */
    // 4G 信号强度
    int rssi4g;
    // 服务器IP
    String serverIp;
    // 服务器PORT
    int serverPort;
    // 安卓通信状态 1为无通讯，0表示正常
    int androidNoComm;

    /**
     * Enable state, driven by onEnableCommand or setEnabled; uploadStats reports it inverted (true
     * as 0) to match the command codes, where 0 turns the machine on.
     */
    private boolean enabled;
    public interface DataCallback {
        void onSucceed(String result);
        void onStatus(float temperature, float humidity, String time);
    }

    /**
     * onReconnect is called by startNetCheck when it is started again while a running cycle has
     * already counted 10 or more seconds.
     */
    public interface ControlCallback {
        void onReboot(int state);
        void onReconnect();
    }
    /**
     * Set to empty by resetTcpConnection each time a new TCP client is about to start.
     */
    String tcpBuffer;

    /**
     * Null means no client: startTcpClient then creates one, and reconnectTcp skips both the close
     * and the attempt count.
     */
    SocketClient tcpClient;
    
    /**
     * initNetworkReceiver unregisters any earlier instance before storing and registering a new
     * one, so only one receiver stays registered.
     */
    private NetWorkConnectReceiver networkReceiver;
    /**
     * Created in the constructor before init() runs, so it already exists when initNetworkReceiver
     * attaches it to the receiver.
     */
    private NetWorkConnectReceiver.NetworkConnectListener networkListener;
    /**
     * Non-null only while a UID broadcast is awaited; UidReceiver clears it after unregistering
     * itself.
     */
    private UidReceiver uidReceiverInstance;
    DataCallback dataListener;
    ControlCallback controlListener;
    /**
     * Notified of enable changes before the enabled flag itself is updated.
     */
    public StatusListener statusListener;

    public interface StatusListener {
        void onOn();
        void onOff();
    }

    /**
     * Set by the first non-empty machine-info reply; until then signal-strength changes do not
     * trigger uploadStats.
     */
    boolean started = false;
    /**
     * Sent as appid by uploadMachineInfo; the constructor assigns it only after init() has run.
     */
    String appId;

    /**
     * Maps the server's code to the local state: 0 turns the machine on and 1 turns it off,
     * notifying statusListener first when one is set; any other value changes nothing. Called by
     * parseTcpData and by the control reply.
     */
    public final void onEnableCommand(int value) {
        switch (value) {
            case 0:
                if (statusListener != null) {
                    statusListener.onOn();
                }
                enabled = true;
                break;
            case 1:
                if (statusListener != null) {
                    statusListener.onOff();
                }
                enabled = false;
                break;
        }
    }

    public final String getDeviceId() {
        return this.deviceId;
    }
    /**
     *  设置安卓有无通信
     * @param hasComm
     */
    public final void setAndroidNoComm(boolean hasComm) {
        // A true hasComm becomes 0 (normal) and false becomes 1 (no communication); the server is
        // told only on a change, so repeating the same flag sends nothing.
        int newState = hasComm ? 0 : 1;
        if (newState != androidNoComm) {
            androidNoComm = newState;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("android_no_comm", Integer.valueOf(androidNoComm));
            uploadDeviceStatus(params);
        }

    }
    public final void setNoCommRebootMinutes(int minutes) {
        // Stored in seconds, e.g. 5 minutes gives 300, which equals the default, so calling with 5
        // on a fresh instance uploads nothing.
        int newTime = minutes * 60;
        if (newTime != noCommRebootTime) {
            noCommRebootTime = newTime;
            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("no_comm_reboot_time", Integer.valueOf(noCommRebootTime));
            uploadDeviceStatus(params);
        }
    }

    // 构造方法，初始化若干参数，包括 serverIp、serverPort、deviceId、androidVersion、simNumber、rssi4g 等。
    // 同时注册网络状态变更的监听器，以便在网络状态发生变化时及时更新状态
    public VendingDeviceManager(Context context, String _appId) {
        // These values are the fallbacks init() keeps when no preference is stored, e.g. the port
        // stays 39365 if "port" was never saved.
        this.serverIp = "";
        this.serverPort = 39365;
        this.deviceId = "";
        this.uidData = "";
        this.rssi4g = 99;
        this.connectCount = 0;
        this.machineType = "";
        this.reconnectAttempts = 0;
        this.androidNoComm = 0;
        this.enabled = false;
        // Must exist before init(), because initNetworkReceiver hands it to the new receiver.
        this.networkListener = new NetworkTypeListener(this);
        
        this.context = context;
        init();
        // Assigned after init(); nothing init() runs directly reads it.
        this.appId = _appId;
    }

    // 注册监听、读取UID及本地保存的参数
    private void init() {
        // Drops any pending reconnect; on a new instance both timer fields are still null, so
        // nothing is cancelled.
        cancelReconnectTimer();
        initNetworkReceiver();
        try {
            // The helper is released right after the read; any exception leaves uidData as the
            // empty string set by the constructor, which then triggers the broadcast request
            // below.
            Kaypad kaypad = new Kaypad();
            this.uidData = kaypad.getUidData();
            kaypad.release_Kaypad();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 读取不到UID时通过广播向其他应用请求
        if (isEmpty(this.uidData)) {
            registerUidReceiver();
        }
        // The server IP is read with no default, while port and device ID keep the constructor
        // values when no preference exists.
        this.serverIp = PreferenceUtil.getString("ip");
        this.serverPort = PreferenceUtil.getIntOrDefault("port", this.serverPort);
        this.deviceId = PreferenceUtil.getStringOrDefault("device_id_sdk", this.deviceId);
        
        this.machineType = "vending";
        this.deviceId = PreferenceUtil.getStringOrDefault("device_id_sdk", this.deviceId);
        // The SDK check comes first so checkSelfPermission, added in API 23, is only called where
        // it exists; elsewhere simNumber stays null, so uploadSimCard returns early and
        // uploadStats leaves out sim_number.
        if (Build.VERSION.SDK_INT >= 23 && checkPermission("android.permission.READ_PHONE_STATE")) {
            this.simNumber = getSimSerialNumber2();
        }
        // Signal listening starts here, so rssi4g begins updating as soon as the object is built.
        listenPhoneState();
        this.androidVersion = DeviceInfoUtil.getVersionName(this.context);
    }

    /**
     * Registers for the UID reply before broadcasting the request, so an immediate reply is not
     * missed; UidReceiver then takes the UID and unregisters.
     */
    private void registerUidReceiver() {
        uidReceiverInstance = new UidReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("tb_action_uid_send");
        context.registerReceiver(uidReceiverInstance, filter);
        Intent intent = new Intent();
        intent.setAction("tb_action_uid_req");
        context.sendBroadcast(intent);
    }

    private boolean checkPermission(String permissionName) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return context.checkSelfPermission(permissionName) == 0;
    }

    private String getSimSerialNumber2() {
        // Needs the phone-state permission; init() calls it only after that permission check on
        // API 23 or later.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
    }

    String getUidData() {
        return this.uidData;
    }

    // 初始化网络状态接收器
    private void initNetworkReceiver() {
        // Unregistering the earlier receiver keeps repeated calls from leaving more than one
        // registered.
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
        networkReceiver = new NetWorkConnectReceiver();
        // 这里需要一个 IntentFilter对象来过滤特定的广播消息。addAction()方法用于设置所要接收的广播消息类型，
        // 这里设置为系统广播，当网络连接状态发生变化时。
        // 然后使用 registerReceiver()方法将 IntentFilter对象和一个广播接收器的实例一起注册到系统中，这样当系统中有所要接收的事件被触发时，就会调用广播接收器实例中的方法，处理这个事件。
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, filter);
        networkReceiver.setOnNetworkListe(networkListener);
    }

    /**
     * 请求售货机的控制信息。URL 中带有 UID 数据，结果在回调中处理。
     */
    private void requestControl() {
        // No request is made without a UID, since the query identifies the machine by it.
        if (isEmpty(uidData)) {
            return;
        }
        String url = "http://data.vendhost.example/device/vending/control?uiddata=" + uidData;
        LogUtil.logToFile(tag, " getVendingMachineControl url = " + url);
        // Each key present in the reply is applied on its own, unlike the TCP push path, which
        // acts only on the first key it finds.
        OkHttpUtil.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.logToFile(tag,"VendingMachineControl onReqSucceed = " + result);
                JSONObject jObj = JsonUtils.parseObject(result);
                if (jObj == null) {
                    return;
                }
                // 控制设备的开启和关闭
                if (jObj.has("enable")) {
                    onEnableCommand(JsonUtils.getInt(jObj, "enable"));
                }
                // 启用或禁用串口通信功能
                if (jObj.has("android_no_comm")) {
                    // 1 disables serial communication and any other value enables it; the
                    // androidNoComm field is not touched here.
                    boolean open = (JsonUtils.getInt(jObj, "android_no_comm") != 1);
                    SerialOperation.getInstanceof().setSerialEnable(open);
                }
                // 设置无通讯重启时间
                if (jObj.has("no_comm_reboot_time")) {
                    int time = JsonUtils.getInt(jObj, "no_comm_reboot_time");
                    int tmp;
                    // Seconds become whole minutes, with a positive value under a minute rounded
                    // up to 1: 30 gives 1, 150 gives 2, 0 gives 0.
                    if (time > 0 && time < 60) {
                        tmp = 1;
                    } else {
                        tmp = time / 60;
                    }
                    SerialOperation.getInstanceof().setConnCheckTime(tmp);
                }
                // 设置柜子的温度
                if (jObj.has("cabinet_temp")) {
                    int temp = JsonUtils.getInt(jObj, "cabinet_temp");
                    // Passed with 0 as the first argument, the same call the TCP push path makes.
                    SerialOperation.getInstanceof().setCabinetTemp(0, temp);
                }
            }

            @Override
            public void onFailure2() {

            }
        });
    }
    
    /**
     * 上报设备状态，附带 uid_data 和 device_id
     * @param map 状态参数
     */
    void uploadDeviceStatus(Map map) {
        // Nothing is sent without a map or without connectivity; the caller's map is then extended
        // in place with uid_data and device_id.
        if(map == null || !NetworkUtil.isConnected(context)){
            return;
        }

        map.put("uid_data", uidData);
        map.put("device_id", deviceId);
        // The JSON string only feeds the success log; the request itself is posted from the map.
        final String json = JsonUtils.toJsonString(map);
        OkHttpUtil.getInstance().postJson("http://data.vendhost.example/device/vending/status/upload", map, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.logToFile(tag,"uploadDeviceStatus onReqSucceed " + " strParameter + " + json + " -- result = " + result);
            }

            @Override
            public void onFailure2() {
                LogUtil.logToFile(tag,"uploadDeviceStatus onReqFailure");
            }
        });
    }

    /**
     * 同步status参数
     */
    private void requestStatus() {
        // Unlike requestControl, this also sends when uidData is empty; the reply is only logged.
        String url = "http://data.vendhost.example/device/vending/status?uiddata=" + uidData;
        LogUtil.logToFile(tag, "getVendingMachineStatus url = " + url);
        OkHttpUtil.getInstance().getWithRetry(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.logToFile(tag, "getVendingMachineStatus onReqSucceed = " + result);
            }

            @Override
            public void onFailure2() {
            }
        });
    }

    void uploadMachineInfo() {
        // mac and uid_data go in only when non-empty; appid is always added.
        Map map = new HashMap();
        if (!isEmpty(mac)) {
            map.put("mac", mac);
        }
        if (!isEmpty(uidData)) {
            map.put("uid_data", uidData);
        }
        map.put("appid", appId);
        
        String url = null;
        // init() sets machineType to "vending", so the typed upload path is normally chosen; the
        // untyped path is used only when machineType is empty.
        if (!isEmpty(machineType)) {
            map.put("type", machineType);
            url = "http://data.vendhost.example/device/" + machineType + "/upload";
        } else {
            url = "http://data.vendhost.example/device/upload";
        }
        LogUtil.logToFile(tag, "uploadMachineInfo url = " + url);
        LogUtil.logToFile(tag, "uploadMachineInfo para = " + JsonUtils.toJsonString(map));

        OkHttpUtil.getInstance().postJsonWithRetry(url, map, new ResponseCallback() {

            @Override
            public void onSuccess(String result) {
                LogUtil.logToFile(tag,"uploadMachineInfo 上传成功.");
            }

            @Override
            public void onFailure2() {
                LogUtil.logToFile(tag, "uploadMachineInfo onUploadFailed !");
            }
        });
    }
    /**
     * 获取机器参数
     */
    void requestMachineInfo() {
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        String url;
        // Query order is machine type with the UID, then the UID alone, then the MAC address; with
        // machineType "vending" the first branch wins even when uidData is empty.
        if (!isEmpty(machineType)) {
            url = "http://data.vendhost.example/device/" + machineType + "?uiddata=" + uidData;
        } else if (!isEmpty(uidData)) {
            url = "http://data.vendhost.example/device?uiddata=" + uidData;
        } else {
            url = "http://data.vendhost.example/device?mac=" + mac;
        }
        LogUtil.logToFile(tag, "getMachineInfo str_url = " + url);
        OkHttpUtil.getInstance().getWithRetry(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.logToFile(tag, "getVendingMachineInfo from server = " + result);
                // Any non-empty reply counts as success and sets started, after which signal
                // changes upload stats.
                if (!isEmpty(result)) {
                    started = true;
                }
            }

            @Override
            public void onFailure2() {

            }
        });
    }

    /**
     * A non-empty ip field in the reply replaces serverIp, which the next client built by
     * startTcpClient uses; an unparseable reply or a missing ip keeps the old value.
     */
    void requestServerIp(){
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        String url = "http://root.vendhost.example/server/comm/ip?token=YOUR_TOKEN";
        OkHttpUtil.getInstance().getWithRetry(url, new ResponseCallback() {

            @Override
            public void onSuccess(String result) {
                LogUtil.logToFile(tag, "getServerIp from server = " + result);
                JSONObject jObj = JsonUtils.parseObject(result);
                if (jObj == null) {
                    return;
                }
                String newIp = JsonUtils.getString(jObj, "ip");
                if (!isEmpty(newIp)) {
                    serverIp = newIp;
                }
            }

            @Override
            public void onFailure2() {

            }
        });
    }

    /**
     * The device ID reply is only logged; deviceId itself is not changed.
     */
    void requestDeviceDigitalInfo() {
        String url = "http://data.vendhost.example/device/id?uiddata=" + uidData;
        LogUtil.logToFile(tag, "getDeviceDigitalInfo url = " + url);
        OkHttpUtil.getInstance().getWithRetry(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.logToFile(tag, "getDeviceDigitalInfo from server = " + result);
            }

            @Override
            public void onFailure2() {

            }
        });
    }

    void uploadSimCard() {
        // Needs a SIM serial, so on a device where init() read none this returns at once.
        if (simNumber==null||!NetworkUtil.isConnected(context)) {
            return;
        }
        String url = "http://data.vendhost.example/simcard?simnumber=" + simNumber;
        OkHttpUtil.getInstance().get(url, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.logToFile(tag, "simcard from server = " + result);
            }

            @Override
            public void onFailure2() {
            }

        });
    }

    private void startTcpClient() {
        // Runs only without a client. resetTcpConnection comes first: with tcpClient null it
        // closes nothing and counts no attempt, clears tcpBuffer and, when online, schedules
        // another startTcpClient in 10 seconds. A client is then built from the current serverIp
        // and serverPort and run on its own thread. If tcpClient is still set when the scheduled
        // call runs, that call does nothing.
        if (tcpClient == null) {
            resetTcpConnection();
            tcpClient = new SocketClient(serverIp, serverPort, new SocketCallback(this));
            new Thread(tcpClient).start();
        }
    }

    
    
    // 上传设备状态
    public final void uploadStats() {
    	
        // Counters from the serial layer and runtime state plus local fields form one status
        // upload; uploadDeviceStatus adds uid_data and device_id and drops the upload when
        // offline.
        Map params = new HashMap();
        params.put("reboot_times_4g", SerialFrameSender.getReset4g());
        params.put("disconnect_num", SerialFrameSender.getBrokenNet());
        // The work time is multiplied by 60, e.g. 90 becomes 5400.
        params.put("turn_on_time", SerialFrameSender.getWorkTime() * 60);
        params.put("turn_on_num", SerialFrameSender.getTimes());
        params.put("android_ver", androidVersion);
        params.put("sdk_ver", "1.1.3");
        params.put("mcu_ver", String.valueOf((int) RuntimeState.getTemperature()));
        params.put("connect_times_2g", SerialFrameSender.getConn2gTimes());
        params.put("cabinet_temp",RuntimeState.getSellState());
        params.put("android_no_comm",androidNoComm);
        params.put("no_comm_reboot_time", noCommRebootTime);
        // Inverted to match the command codes: enabled true is sent as 0 and false as 1.
        params.put("enable", enabled ? 0: 1);

        if (null != simNumber) {
            params.put("sim_number", simNumber);
        }

        // Only negative values are sent, so the initial 99 is left out until a reading in dBm
        // replaces it.
        if (rssi4g < 0) {
            params.put("rssi_4g", rssi4g);
        }
        if (null != simCustomer) {
            params.put("sim_customer", simCustomer);
        }

        uploadDeviceStatus(params);
    }

    /**
     * 上传数据
     * @param url
     * @param params
     */
    private void uploadData(final String url, Map params) {
    	// Posts with retry and logs the outcome together with the url.
    	OkHttpUtil.getInstance().postJsonWithRetry(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtil.logToFile(tag, "upload onReqSucceed url = " + url + " result = " + result);
            }

            @Override
            public void onFailure2() {
                LogUtil.logToFile(tag, "upload onReqFailure url = " + url);
            }

        });
        
    }
    void uploadDeviceData() {
        // Sent on every tenth comm-timer tick; power_status is always 1 and type always vending,
        // while mac and uid_data are added only when non-empty.
        Map map = new HashMap();
        if (!isEmpty(mac)) {
            map.put("mac", mac);
        }
        if (!isEmpty(uidData)) {
            map.put("uid_data", uidData);
        }
        map.put("power_status",1);
        map.put("type","vending");
        LogUtil.logToFile(tag, "uploadDeviceData JsonStrUtil.map2JsonString(map) = " + JsonUtils.toJsonString(map));
        final String url = "http://data.vendhost.example/device/vending/data/upload";
        OkHttpUtil.getInstance().postJsonWithRetry(url, (HashMap) map, new ResponseCallback() {

            @Override
            public void onSuccess(String result) {
                LogUtil.logToFile(tag, "upload onReqSucceed url = " + url + " result = " + result);
            }

            @Override
            public void onFailure2() {
                LogUtil.logToFile(tag, "upload onReqFailure url = " + url);
            }
        });
    }

    /**
     * An attempt is counted only when a client existed and was closed; a reconnect is scheduled in
     * either case.
     */
    void reconnectTcp() {
        // 关闭当前连接，增加重连次数
        if (tcpClient != null) {
            tcpClient.close();
            tcpClient = null;
            reconnectAttempts++;
        }
        
        // 有网络时延时重连
        scheduleReconnect();
    }

    void parseTcpData(String strData) {
        LogUtil.logToFile(tag, "parseTcpData strData = " + strData);
        JSONObject jObj = JsonUtils.parseObject(strData);
        if (jObj != null) {
            // Matches on the raw text, so the pair must appear with exactly this spacing; a
            // message that also carries a control push with enable reaches onEnableCommand twice.
            if (strData.contains("\"device\":\"command\"")) {
                if (strData.contains("enable")) {
                    int value = JsonUtils.getInt(jObj, "enable");
                    onEnableCommand(value);
                }
            }
            
            // For a control push only the first key found is acted on, in this order: enable,
            // reboot_4g, reboot_android, android_no_comm, no_comm_reboot_time, cabinet_temp,
            // system_settings, open_url. Each test is a substring search on the whole message, so
            // a key name appearing anywhere in it, even inside a value, selects that branch.
            if (jObj.has("request") && (("/device/control/push".equals(JsonUtils.getString(jObj, "request"))) || ("/device/vending/control/push".equals(JsonUtils.getString(jObj, "request"))))) {
                if (strData.contains("enable")) {
                    int value = JsonUtils.getInt(jObj, "enable");
                    onEnableCommand(value);
                    return;
                }
                if (strData.contains("reboot_4g")) {
                    int value = JsonUtils.getInt(jObj, "reboot_4g");
                    // Only 1 resets the 4G module; any other value is consumed with no action.
                    if (value == 1) {
                        SerialOperation.getInstanceof().reset4G_Module();
                    }
                    return;
                }
                
                // The value is never read: the key's presence alone runs the reboot command, and
                // any exception just ends handling.
                if (strData.contains("reboot_android")) {
                    try {
                        runShellCommand("reboot");
                        return;
                    } catch (Exception e) {
                        return;
                    }
                    
                }
                // 通过“android_no_comm“字段来判断是否启用或禁用串口通信功能，如果值为1则禁用串口通信，否则启用串口通信
                if (strData.contains("android_no_comm")) {
                    int value = JsonUtils.getInt(jObj,"android_no_comm");
                    boolean open = (value != 1);
                    SerialOperation.getInstanceof().setSerialEnable(open);
                    return;
                }
                // 通过 “no_comm_reboot_time”字段设置无通讯重启时间，秒换算为分钟，不足一分钟按一分钟
                if (strData.contains("no_comm_reboot_time")) {
                    int value = JsonUtils.getInt(jObj, "no_comm_reboot_time");
                    int tmp;
                    // For example 45 gives 1, 90 gives 1 and 600 gives 10.
                    if (value > 0 && value < 60) {
                        tmp = 1;
                    } else {
                        tmp = value / 60;
                    }
                    SerialOperation.getInstanceof().setConnCheckTime(tmp);
                    return;
                }
             // 设置售货机温度
                if(strData.contains("cabinet_temp")) {
                	int temperature = JsonUtils.getInt(jObj, "cabinet_temp");
                	SerialOperation.getInstanceof().setCabinetTemp(0, temperature);
                	return;
                }
             // 打开Android系统设置界面
                if (strData.contains("system_settings")) {
                    int settings = JsonUtils.getInt(jObj, "system_settings");
                    // Only 1 opens the settings screen, but the message is consumed for any value.
                    if (settings == 1) {
                        try {
                            String packageName = "com.android.settings";
                            String className = "com.android.settings.Settings";
                            Intent mIntent = new Intent("android.intent.action.MAIN");
                            mIntent.addCategory("android.intent.category.LAUNCHER");
                            // Needed because the activity is started from a Context that need not
                            // be an Activity.
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mIntent.setComponent(new ComponentName(packageName, className));
                            context.startActivity(mIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                // 如果启动一个URL
                if (strData.contains("open_url")) {
                    String url = JsonUtils.getString(jObj, "open_url");
                    // Only strings starting with http are opened, which covers https too; other
                    // values are ignored.
                    if (url != null && url.startsWith("http")) {
                        try {
                            String packageName = "com.UCMobile";
                            String className = "com.UCMobile.main.UCMobile";
                            Uri uri = Uri.parse(url);
                            // 使用系统自带的浏览器打开URL
                            Intent it  = new Intent("android.intent.action.VIEW", uri);
                            // A specific browser component is targeted only when its package is
                            // installed; otherwise the plain VIEW intent is left for the system to
                            // resolve.
                            if (AppUtil.isInstalled(context, packageName)) {
                                // 尝试使用UCMobile打开URL
                                it.setClassName(packageName, className);
                            }
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    
    private void listenPhoneState() {
        ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).listen(new PhoneStateListener() {
            @Override
            public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // A GSM strength of 99 means unknown in SignalStrength, so the EVDO dBm value is
                // used instead; otherwise ASU becomes dBm as 2 × ASU − 113, e.g. ASU 20 gives −73.
                if (signalStrength.getGsmSignalStrength() == 99) {
                    VendingDeviceManager.this.rssi4g = signalStrength.getEvdoDbm();
                } else {
                    VendingDeviceManager.this.rssi4g = ((signalStrength.getGsmSignalStrength() * 2) + -113);
                }
                // Every signal change sends a full stats upload once started is set.
                if (VendingDeviceManager.this.started) {
                    VendingDeviceManager.this.uploadStats();
                }
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    void sendData2Tcp(String value) {
        LogUtil.logToFile(tag, "sendData2Tcp data = " + value);
        // Nothing is queued without a client or with empty data; the string is encoded with the
        // platform default charset.
        if (tcpClient != null && !isEmpty(value)) {
            tcpClient.setPendingData(value.getBytes());
        }
    }

    // 有网络时延时10秒重连TCP
    private void scheduleReconnect() {
        if (NetworkUtil.isConnected(context)) {
            // Cancelling first keeps only one reconnect pending. When reached from the timer's own
            // task, this cancels the running timer, which still lets the current task finish, and
            // a new timer takes its place.
            cancelReconnectTimer();
            reconnectTimer = new Timer();
            reconnectTask = new TimerTask() {
                @Override
                public void run() {
                    startTcpClient();
                }
            };
            if (reconnectTimer != null) {
                reconnectTimer.schedule(reconnectTask, 10 * 1000);
            }
        }
    }

    // 重置连接
    final void resetTcpConnection() {
        reconnectTcp();
        tcpBuffer = "";
    }

    //取消重新连接定时器
    final void cancelReconnectTimer() {
        // Cancels and nulls both task and timer, so a later call finds nothing to cancel and just
        // returns.
        if (reconnectTask != null) {
            reconnectTask.cancel();
            reconnectTask = null;
        }
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }
    final void cancelNetCheck() {
        if (netCheckTask != null) {
            netCheckTask.cancel();
            netCheckTask = null;
        }
        if (netCheckTimer != null) {
            netCheckTimer.cancel();
            netCheckTimer = null;
        }
        // Zeroing the counter makes a restarted cycle count from 0 and keeps the onReconnect
        // branch of startNetCheck from firing right after a cancel.
        netCheckCount = 0;
    }

    /**
     * Starts a one-second ticker that calls reset4G every interval seconds, e.g. every 3 minutes
     * for 180, until reset4gCount reaches 10. A call made while a running cycle has counted 10 or
     * more seconds hands off to controlListener.onReconnect instead of restarting.
     */
    void startNetCheck(final int interval) {
        // 状态为1时不处理
        if (RuntimeState.getMaxSlots() == 1) return;
        // 计数已达10次，通过回调接口交由上层重连
        if (netCheckCount >= 10) {

            if (controlListener != null) {
                controlListener.onReconnect();
            }
            return;
        }
        // 否则启动定时器，每到间隔重置一次4G模块
        cancelNetCheck();
        netCheckTimer = new Timer();
        netCheckTask = new TimerTask() {
            @Override
            public void run() {

                ++netCheckCount;
                if (netCheckCount >= interval) {
                    netCheckCount = 0;
                    reset4G();
                }
                // reset4gCount is only increased in this class, so once it reaches 10 any later
                // cycle cancels itself on its first tick.
                if (reset4gCount >= 10) {
                    cancelNetCheck();
                }
            }
        };
        if (netCheckTimer != null) {
            // First tick after netCheckPeriod (1000 ms), then every 1000 ms, so netCheckCount
            // counts seconds.
            netCheckTimer.schedule(netCheckTask, netCheckPeriod, netCheckPeriod);
        }
    }

    // 检查网络中断的情况
    void checkBrokenNet() {
        // Only when the slot count is above 1: the broken-net counter goes up, a 180-second reset
        // cycle starts, the new count is saved and the 4G module is reset at once.
        if (RuntimeState.getMaxSlots() > 1) {
            SerialFrameSender.setBrokenNet(SerialFrameSender.getBrokenNet() + 1);
        } else {
            return;
        }
        startNetCheck(180);
        PreferenceUtil.saveInt("machine_status_broken_net", SerialFrameSender.getBrokenNet());
        reset4G();
    }

    // 重置4G模块的操作
    final void reset4G()  {
        // Counted before the reset, so the limit of 10 in startNetCheck includes the immediate
        // reset from checkBrokenNet.
        ++reset4gCount;
        SerialOperation.getInstanceof().reset4G_Module();
    }
    // 取消周期上报定时器
    final void cancelCommTimer() {
        if (commTask != null) {
            commTask.cancel();
            commTask = null;
        }
        if (commTimer != null) {
            commTimer.cancel();
            commTimer = null;
        }
        commCount = 0;
    }

    // 启动周期上报定时器
    void startCommTimer() {
        // Restarting cancels any earlier timer and zeroes commCount, so the first upload comes
        // about 10 seconds after the start.
        cancelCommTimer();

        commTimer = new Timer();
        commTask = new TimerTask() {
            @Override
            public void run() {

                ++commCount;

                if (commCount >= 10) {
                    commCount = 0;
                    uploadDeviceData();
                }
            }
        };
        if (commTimer != null) {
            // Ticks every second after a one-second delay; with the tenth-tick check,
            // uploadDeviceData runs about every 10 seconds.
            commTimer.schedule(commTask, 1000, 1000);
        }
    }
    
    // 检查传入的值是否为null或没有任何字符
    static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Changes the flag without notifying statusListener or uploading, unlike onEnableCommand.
     */
    public final void setEnabled(boolean enable) {
        if (enable != enabled) {
            enabled = enable;
        }
    }

    public final void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public final void setDataListener(DataCallback listener) {
        this.dataListener = listener;
    }

    public final void setControlListener(ControlCallback listener) {
        this.controlListener = listener;
    }

    public final class UidReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleUidIntent(intent);
        }

        private void handleUidIntent(Intent intent) {
            String action = intent.getAction();
            // Acts only on the reply action carrying the UID extra; the receiver stays registered
            // until such a reply comes, then unregisters through the Context given to onReceive,
            // which shadows the outer field.
            if ("tb_action_uid_send".equals(action)) {
                if (intent.hasExtra("tb_action_uid_intent")) {
                    uidData = intent.getStringExtra("tb_action_uid_intent");
                    if (uidReceiverInstance != null) {
                        context.unregisterReceiver(uidReceiverInstance);
                        uidReceiverInstance = null;
                    }
                }
            }
        }
    }

    /**
     * Runs the command through Runtime.exec, reads its standard output in 1024-char chunks and
     * prints it. An IOException is printed and swallowed, while other exceptions reach the caller.
     * In finally the process is destroyed and the reader closed.
     */
    static void runShellCommand(String shellCommand) {
		Runtime runtime = null;
		Process process = null;
		BufferedReader reader = null;
		try {
			runtime = Runtime.getRuntime();
			process = runtime.exec(shellCommand);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			char[] c = new char[1024];
			StringBuffer sb = new StringBuffer();
			int length = 0;
			// Reading until -1 waits for the process to close its output, so the call blocks until
			// the command ends or closes its stdout.
			while ((length = reader.read(c)) != -1) {
				sb.append(c, 0, length);
			}
			System.out.print(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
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
}
