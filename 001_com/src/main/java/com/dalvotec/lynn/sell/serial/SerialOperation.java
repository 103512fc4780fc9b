package com.dalvotec.lynn.sell.serial;

import android.content.Context;
import android.os.Build;

import rentalor.serialport.SerialPort;

import com.dalvotec.lynn.sell.bean.CabinetData;
import com.dalvotec.lynn.sell.bean.ParameterBean;
import com.dalvotec.lynn.sell.bean.ShipmentPlan;
import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.control.VendingController;
import com.dalvotec.lynn.sell.crash.CrashHandler;
import com.dalvotec.lynn.sell.listener.BanknoteMachineListener;
import com.dalvotec.lynn.sell.listener.CabinetDataListener;
import com.dalvotec.lynn.sell.listener.DeviceLocationListener;
import com.dalvotec.lynn.sell.listener.NetworkStatusListener;
import com.dalvotec.lynn.sell.listener.OnAywCabinetListener;
import com.dalvotec.lynn.sell.listener.OnFactoryMonitorListener;
import com.dalvotec.lynn.sell.listener.OnReceiveDataListener;
import com.dalvotec.lynn.sell.listener.OnShipmentStatusListener;
import com.dalvotec.lynn.sell.listener.OnSwipeListener;
import com.dalvotec.lynn.sell.util.Checksum;
import com.dalvotec.lynn.sell.util.HexUtil;
import com.dalvotec.lynn.sell.util.LogUtils2;
import com.dalvotec.lynn.sell.util.Prefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SerialOperation {
    final String tag;
    SerialCabinetParser cashHandler;
    FrameSender serialSender;
    private int selectedCell;
    private byte statusByte1;
    private byte statusByte2;
    private byte statusByte3;
    private byte statusByte4;
    private byte statusByte5;
    private byte statusByte6;
    private byte statusByte7;
    private byte statusByte8;
    private byte statusByte9;
    private byte statusByte10;
    private byte statusByte11;
    private byte statusByte12;
    private byte statusByte13;
    private byte statusByte14;
    private byte statusByte15;
    private byte statusByte16;
    private byte statusByte17;
    private byte statusByte18;
    private ParameterBean parameterBean;
    boolean machineLocked;
    private Timer cellTimer;
    private TimerTask cellTimerTask;
    int cellTimerTicks;
    private Timer rotateTimer;
    private TimerTask rotateTimerTask;
    Timer snackTimer;
    TimerTask snackTimerTask;
    int rotateTicks;
    VendingController deviceIdManager;
    private String deviceId;
    private static Context appContext;
    private String devicePath;
    private String portName;
    int bathBoxIndex;
    private static List bathCellQueue;
    private static SerialOperation instance;
    private int commandCounter;
    private int lastCommand;
    private int tempCabinet;
    private int tempSlot;
    private int tempValue;
    private int reservedInt1;
    private int reservedInt2;
    private int tempCell;
    private int tempCount;
    private byte pendingByte1;
    private byte pendingByte2;
    private byte pendingByte3;
    private byte pendingByte4;
    private String pendingString1;
    private int pendingInt1;
    private int pendingInt2;
    private int pendingInt3;
    private int pendingInt4;
    private int pendingInt5;
    private String pendingString2;
    private String pendingString3;
    private String pendingString4;
    private int pendingInt6;
    private int pendingInt7;
    private int pendingInt8;
    private int pendingInt9;
    private int pendingInt10;
    private int pendingInt11;
    private String pendingString5;
    private String pendingString6;
    private int pendingInt12;
    private int pendingInt13;
    private int pendingInt14;
    private int pendingInt15;
    private String pendingString7;
    private String pendingString8;
    private String pendingString9;
    private int pendingInt16;
    private int pendingInt17;
    private int pendingInt18;
    private int pendingInt19;
    private int pendingInt20;
    private int pendingInt21;
    private int pendingInt22;
    private int pendingInt23;
    private int pendingInt24;
    private int pendingInt25;
    private int pendingInt26;
    private int pendingInt27;
    boolean pendingFlag;
    private int pendingInt28;
    private int pendingInt29;
    private int pendingInt30;
    private int pendingInt31;
    private int pendingInt32;
    private int pendingInt33;
    private int pendingInt34;
    OnReceiveDataListener receiveDataListener;
    OnFactoryMonitorListener factoryMonitorListener;
    NetworkStatusListener networkStatusListener;
    BanknoteMachineListener banknoteMachineListener;
    DeviceLocationListener deviceLocationListener;
    OnSwipeListener swipeListener;
    OnShipmentStatusListener shipmentStatusListener;
    OnAywCabinetListener awyCabinetListener;
    Context context;

    private SerialOperation() {
        this.tag = SerialOperation.class.getName();
        this.portName = "";
        this.bathBoxIndex = 0;
        this.machineLocked = false;
        this.cellTimerTicks = 0;
        this.rotateTicks = 0;
        this.pendingFlag = false;
        this.lastCommand = 0;
    }

    /**
     * Returns the instance created eagerly at class load. Before initSerial it has no context, and
     * sends depend on serialSender being set.
     */
    public static SerialOperation getInstanceof() {
        return SerialOperation.instance;
    }

    public static Context getAppContext() {
        return SerialOperation.appContext;
    }

    public void initSerial(final Context context, final String s, final int n) {
        // Shortcut that uses 0 for the device-id manager argument and 4800 as the value given to
        // SerialPort.openPort.
        this.initSerialPort(context, s, 0, 4800, n);
    }

    public void initSerial(final Context context, final String s, final int n, final int n2, final int n3) {
        this.initSerialPort(context, s, n, n2, n3);
    }

    public void initSerial(final Context context, final String s, final int n, final int n2, final int n3, final OnReceiveDataListener receiveDataListener) {
        // This overload throws unless Build.USER is "fsta" or the SDK level is above 26. The other
        // overloads skip this check.
        if (!"fsta".equals(Build.USER) && Build.VERSION.SDK_INT <= 26) {
            throw new RuntimeException("Please contact factory!!!");
        }
        this.receiveDataListener = receiveDataListener;
        this.initSerialPort(context, s, n, n2, n3);
    }

    private void initSerialPort(final Context context, final String portName, final int n, final int n2, final int n3) {
        // Initialisation runs once per process. Later calls return at once, even with a different
        // port or listener.
        if (this.context != null) {
            return;
        }
        this.context = context;
        SerialOperation.appContext = context;
        CrashHandler.getInstance().init(context);
        // Sends the restart-type command with 500 before the port is opened. Because
        // sendRestartCommand skips repeats, a second call with 500 does nothing until another
        // value is sent.
        this.connectNormalCommand();
        this.portName = portName;
        new SerialPort().openPort(n2, new SerialPortOpenCallback(this, n3));
        this.cashHandler.setEventListener(new ProtocolEventCallback(this));
        this.serialSender.setListener(new SenderEventCallback(this));
        Prefs.init(this.context);
        // A stored lock flag overrides the default. While it is set, sendFrame drops every
        // outgoing frame.
        this.machineLocked = Prefs.getBooleanWithDefault("machine_lock_status", this.machineLocked);
        DeviceState.setSlotWidth(Prefs.getIntWithDefault("cabinet_num", DeviceState.getSlotWidth()));
        final String string = Prefs.getString("parameterCabinet");
        DeviceState.setMaxAttempts(Prefs.getIntWithDefault("cabinet_max_polling_num", DeviceState.getMaxAttempts()));
        DeviceState.setBatchSize(Prefs.getIntWithDefault("cabinet_humidity", DeviceState.getBatchSize()));
        LogUtils2.deleteLogFile();
        // With no stored parameters, this builds one default CabinetData per cabinet slot and
        // stores it, so the next start takes the decode branch.
        if (string.length() <= 0) {
            this.parameterBean = new ParameterBean();
            final ArrayList data = new ArrayList();
            for (int i = 0; i < DeviceState.getSlotWidth(); ++i) {
                final CabinetData cabinetData = new CabinetData();
                cabinetData.setTemperature(20);
                cabinetData.setDefogTime(0);
                cabinetData.setLigthLevel(3);
                cabinetData.setIdleCurrent(10);
                cabinetData.setWorkCurrent(60);
                cabinetData.setStallCurrent(250);
                data.add(cabinetData);
            }
            this.parameterBean.setData(data);
            try {
                Prefs.putString("parameterCabinet", serializeParameter(this.parameterBean));
            }
            catch (Exception ex) {
                Prefs.putString("parameterCabinet", "");
                ex.printStackTrace();
            }
        }
        else {
            try {
                // This reverses serializeParameter: URL-decode to text, then ISO-8859-1 turns each
                // char 0..255 back into exactly one byte of the Java serialisation stream.
                final ByteArrayInputStream in = new ByteArrayInputStream(URLDecoder.decode(string, "UTF-8").getBytes("ISO-8859-1"));
                final ObjectInputStream objectInputStream = new ObjectInputStream(in);
                final Object object = objectInputStream.readObject();
                objectInputStream.close();
                in.close();
                this.parameterBean = (ParameterBean)object;
                final StringBuilder sb = new StringBuilder();
                sb.append("initData m_ParameterBean toString = ");
                sb.append(this.parameterBean.toString());
                LogUtils2.deleteLogFile();
                if (this.parameterBean != null && this.parameterBean.getData() != null) {
                    // Pushes each stored cabinet to the board. The loop is bounded by both the
                    // stored list size and the current slot width, so extra entries are ignored
                    // when fewer cabinets are configured.
                    for (int j = 0; j < this.parameterBean.getData().size() && j < DeviceState.getSlotWidth(); ++j) {
                        this.saveCabinet(j);
                    }
                }
            }
            catch (ClassNotFoundException ex2) {
                Prefs.putString("parameterCabinet", "");
                ex2.printStackTrace();
            }
            catch (IOException ex3) {
                Prefs.putString("parameterCabinet", "");
                ex3.printStackTrace();
            }
        }
        final int intWithDefault = Prefs.getIntWithDefault("machine_status_work_time", 0);
        final int intWithDefault2 = Prefs.getIntWithDefault("machine_status_internet", 0);
        final int intWithDefault3 = Prefs.getIntWithDefault("machine_status_out_internet", 0);
        final int intWithDefault4 = Prefs.getIntWithDefault("machine_status_broken_net", 0);
        final int intWithDefault5 = Prefs.getIntWithDefault("machine_status_reset_4g", 0);
        // The start counter goes up by one on every initialisation and is written back at once;
        // for example, stored 4 becomes 5.
        final int n4 = Prefs.getIntWithDefault("machine_status_tims", 0) + 1;
        final int intWithDefault6 = Prefs.getIntWithDefault("machine_conn_2g_times", 0);
        FrameSender.setWorkTime(intWithDefault);
        FrameSender.setInternet(intWithDefault2);
        FrameSender.setOutInternet(intWithDefault3);
        FrameSender.setBrokenNet(intWithDefault4);
        FrameSender.setReset4g(intWithDefault5);
        FrameSender.setTims(n4);
        Prefs.putInt("machine_status_tims", FrameSender.getTims());
        FrameSender.setConn2gTimes(intWithDefault6);
        this.initDeviceIdManager(n);
        final Timer timer = new Timer();
        // This one-shot task runs once, 6 s after initialisation. The timer is passed to the task
        // together with this instance.
        timer.schedule(new UploadBroadcastTask(this, timer), 6000L);
    }

    private void scheduleDelayedStart() {
        final Timer timer = new Timer();
        timer.schedule(new UploadBroadcastTask(this, timer), 6000L);
    }

    private void initDeviceIdManager(final int n) {
        this.deviceIdManager = new VendingController(this.context);
        if (this.deviceIdManager != null) {
            this.deviceIdManager.stateListener = new LockStatusCallback(this);
            this.deviceIdManager.setCallback(new DeviceInfoCallback(this));
            this.deviceIdManager.setBrokenNetListener(new NetworkCallback(this));
            this.deviceId = this.deviceIdManager.getDeviceId();
            // The device id is reported only when a listener is set, the machine is unlocked and
            // the id is non-empty.
            if (this.receiveDataListener != null && !this.machineLocked && !HexUtil.isNullOrEmpty(this.deviceId)) {
                this.receiveDataListener.onDeviceIDListener(this.deviceId);
            }
        }
        if (this.deviceIdManager != null) {
            // The manager's disabled state mirrors the persisted lock flag.
            this.deviceIdManager.setDisabled(this.machineLocked);
        }
    }

    private void openSerialPort(final int n, final int n2) {
        new SerialPort().openPort(n, new SerialPortOpenCallback(this, n2));
        this.cashHandler.setEventListener(new ProtocolEventCallback(this));
        this.serialSender.setListener(new SenderEventCallback(this));
    }

    private void loadMachineState() {
        Prefs.init(this.context);
        this.machineLocked = Prefs.getBooleanWithDefault("machine_lock_status", this.machineLocked);
        DeviceState.setSlotWidth(Prefs.getIntWithDefault("cabinet_num", DeviceState.getSlotWidth()));
        final String string = Prefs.getString("parameterCabinet");
        DeviceState.setMaxAttempts(Prefs.getIntWithDefault("cabinet_max_polling_num", DeviceState.getMaxAttempts()));
        DeviceState.setBatchSize(Prefs.getIntWithDefault("cabinet_humidity", DeviceState.getBatchSize()));
        LogUtils2.deleteLogFile();
        if (string.length() <= 0) {
            this.parameterBean = new ParameterBean();
            final ArrayList data = new ArrayList();
            for (int i = 0; i < DeviceState.getSlotWidth(); ++i) {
                final CabinetData cabinetData = new CabinetData();
                cabinetData.setTemperature(20);
                cabinetData.setDefogTime(0);
                cabinetData.setLigthLevel(3);
                cabinetData.setIdleCurrent(10);
                cabinetData.setWorkCurrent(60);
                cabinetData.setStallCurrent(250);
                data.add(cabinetData);
            }
            this.parameterBean.setData(data);
            try {
                Prefs.putString("parameterCabinet", serializeParameter(this.parameterBean));
            }
            catch (Exception ex) {
                Prefs.putString("parameterCabinet", "");
                ex.printStackTrace();
            }
        }
        else {
            try {
                final ByteArrayInputStream in = new ByteArrayInputStream(URLDecoder.decode(string, "UTF-8").getBytes("ISO-8859-1"));
                final ObjectInputStream objectInputStream = new ObjectInputStream(in);
                final Object object = objectInputStream.readObject();
                objectInputStream.close();
                in.close();
                this.parameterBean = (ParameterBean)object;
                final StringBuilder sb = new StringBuilder();
                sb.append("initData m_ParameterBean toString = ");
                sb.append(this.parameterBean.toString());
                LogUtils2.deleteLogFile();
                if (this.parameterBean != null && this.parameterBean.getData() != null) {
                    for (int j = 0; j < this.parameterBean.getData().size() && j < DeviceState.getSlotWidth(); ++j) {
                        this.saveCabinet(j);
                    }
                }
            }
            catch (ClassNotFoundException ex2) {
                Prefs.putString("parameterCabinet", "");
                ex2.printStackTrace();
            }
            catch (IOException ex3) {
                Prefs.putString("parameterCabinet", "");
                ex3.printStackTrace();
            }
        }
        final int intWithDefault = Prefs.getIntWithDefault("machine_status_work_time", 0);
        final int intWithDefault2 = Prefs.getIntWithDefault("machine_status_internet", 0);
        final int intWithDefault3 = Prefs.getIntWithDefault("machine_status_out_internet", 0);
        final int intWithDefault4 = Prefs.getIntWithDefault("machine_status_broken_net", 0);
        final int intWithDefault5 = Prefs.getIntWithDefault("machine_status_reset_4g", 0);
        final int n = Prefs.getIntWithDefault("machine_status_tims", 0) + 1;
        final int intWithDefault6 = Prefs.getIntWithDefault("machine_conn_2g_times", 0);
        FrameSender.setWorkTime(intWithDefault);
        FrameSender.setInternet(intWithDefault2);
        FrameSender.setOutInternet(intWithDefault3);
        FrameSender.setBrokenNet(intWithDefault4);
        FrameSender.setReset4g(intWithDefault5);
        FrameSender.setTims(n);
        Prefs.putInt("machine_status_tims", FrameSender.getTims());
        FrameSender.setConn2gTimes(intWithDefault6);
    }

    public int openCell(final int n, final int commandCounter, final int selectedCell, final int n2, final int n3) {
        // Returns 2 while another dispense is pending or the machine is locked, and 1 once the
        // frame is queued. Setting paused makes later calls return 2 until the flag is cleared
        // elsewhere.
        if (DeviceState.getPaused() || this.machineLocked) {
            return 2;
        }
        if (DeviceState.getConnected() || DeviceState.getEnabled()) {
            // Cash and coin acceptance are switched off before a dispense whenever either was
            // enabled.
            this.stopCashCoin(n);
        }
        DeviceState.setPaused(true);
        DeviceState.setMode(n);
        DeviceState.setState(commandCounter);
        this.cancelCellTimer();
        this.cellTimer = new Timer();
        this.cellTimerTask = new OpenCellTimeoutTask(this, n2);
        if (this.cellTimer != null) {
            // The timeout task first runs after 200 ms and then every 200 ms. cancelCellTimer
            // resets cellTimerTicks to 0 before each new run.
            this.cellTimer.schedule((TimerTask)this.cellTimerTask, 200L, 200L);
        }
        // The trailer bytes are written after the checksum here
        final byte[] commandBuffer = new byte[16];
        commandBuffer[0] = -86;
        commandBuffer[1] = 85;
        commandBuffer[2] = -31;
        // Byte 3 is the cabinet and byte 4 the value also stored as DeviceState state. Each int is
        // cast to a byte, so values above 255 wrap; for example, 260 becomes 4.
        commandBuffer[3] = (byte)n;
        commandBuffer[4] = (byte)commandCounter;
        commandBuffer[5] = (byte)selectedCell;
        commandBuffer[6] = (byte)n2;
        commandBuffer[7] = (byte)n3;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        commandBuffer[14] = -61;
        commandBuffer[15] = 60;
        this.sendFrame(commandBuffer);
        return 1;
    }

    private void startCellTimer(final int commandCounter) {
        this.cancelCellTimer();
        this.cellTimer = new Timer();
        this.cellTimerTask = new OpenCellTimeoutTask(this, commandCounter);
        if (this.cellTimer != null) {
            this.cellTimer.schedule((TimerTask)this.cellTimerTask, 200L, 200L);
        }
    }

    /**
     * Idempotent: both references are nulled, so calling it twice or before any timer exists is
     * harmless.
     */
    final void cancelCellTimer() {
        if (this.cellTimerTask != null) {
            this.cellTimerTask.cancel();
            this.cellTimerTask = null;
        }
        if (this.cellTimer != null) {
            this.cellTimer.cancel();
            this.cellTimer = null;
        }
        this.cellTimerTicks = 0;
    }

    final void cancelRotateTimer() {
        // Unlike cancelCellTimer, the references are kept after cancel. A cancelled Timer cannot
        // be reused, so callers always create a new one.
        if (this.rotateTimerTask != null) {
            this.rotateTimerTask.cancel();
        }
        if (this.rotateTimer != null) {
            this.rotateTimer.cancel();
        }
        this.rotateTicks = 0;
    }

    private void cancelSnackTimer() {
        if (this.snackTimerTask != null) {
            this.snackTimerTask.cancel();
        }
        if (this.snackTimer != null) {
            this.snackTimer.cancel();
        }
        // The snack timer shares the rotateTicks counter with the rotate timer, so cancelling
        // either resets it.
        this.rotateTicks = 0;
    }

    private void startRotateTimer() {
        this.cancelRotateTimer();
        this.rotateTimer = new Timer();
        this.rotateTimerTask = new CellStatusTimeoutTask(this);
        if (this.rotateTimer != null) {
            this.rotateTimer.schedule((TimerTask)this.rotateTimerTask, 500L, 500L);
        }
    }

    private void startSnackTimer() {
        this.cancelRotateTimer();
        this.snackTimer = new Timer();
        this.snackTimerTask = new CabinetOpenTimeoutTask(this);
        if (this.snackTimer != null) {
            this.snackTimer.schedule((TimerTask)this.snackTimerTask, 500L, 500L);
        }
    }

    public void forceRotateCell(final int n, final int n2, final int n3) {
        final byte[] commandBuffer = new byte[16];
        commandBuffer[0] = -86;
        commandBuffer[1] = 85;
        commandBuffer[2] = -31;
        commandBuffer[3] = (byte)n;
        commandBuffer[4] = (byte)n2;
        commandBuffer[7] = (byte)n3;
        // Byte 8 selects the action: 1 here starts the forced rotation and 2 in stopRotateCell
        // stops it, with the same cabinet and cell bytes.
        commandBuffer[8] = 1;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        commandBuffer[14] = -61;
        commandBuffer[15] = 60;
        this.sendFrame(commandBuffer);
    }

    public void stopRotateCell(final int n, final int n2) {
        final byte[] commandBuffer = new byte[16];
        commandBuffer[0] = -86;
        commandBuffer[1] = 85;
        commandBuffer[2] = -31;
        commandBuffer[3] = (byte)n;
        commandBuffer[4] = (byte)n2;
        commandBuffer[8] = 2;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        commandBuffer[14] = -61;
        commandBuffer[15] = 60;
        this.sendFrame(commandBuffer);
    }

    public int setCabinetTemp(final int n, final int temperature) {
        // Shared rule for the per-cabinet setters: an index of 4 or more returns -1, a value out
        // of range returns -2, missing data returns -3, and success returns the index. A frame is
        // sent only when the value actually changes.
        if (n >= 4) {
            return -1;
        }
        // The temperature must fit a signed byte, because it goes into a single frame byte.
        if (temperature > 127 || temperature < -128) {
            return -2;
        }
        if (this.isCabinetValid(n)) {
            if (temperature != ((CabinetData)this.parameterBean.getData().get(n)).getTemperature()) {
                ((CabinetData)this.parameterBean.getData().get(n)).setTemperature(temperature);
                this.saveCabinet(n);
            }
            return n;
        }
        return -3;
    }

    public int setMotorIdleCurrent(final int n, final int idleCurrent) {
        if (n >= 4) {
            return -1;
        }
        if (this.isCabinetValid(n)) {
            if (idleCurrent != ((CabinetData)this.parameterBean.getData().get(n)).getIdleCurrent()) {
                ((CabinetData)this.parameterBean.getData().get(n)).setIdleCurrent(idleCurrent);
                this.saveCabinet(n);
            }
            return n;
        }
        return -3;
    }

    public int setMotorWorkCurrent(final int n, final int workCurrent) {
        if (n >= 4) {
            return -1;
        }
        if (this.isCabinetValid(n)) {
            if (workCurrent != ((CabinetData)this.parameterBean.getData().get(n)).getWorkCurrent()) {
                ((CabinetData)this.parameterBean.getData().get(n)).setWorkCurrent(workCurrent);
                this.saveCabinet(n);
            }
            return n;
        }
        return -3;
    }

    public int setMotorStallCurrent(final int n, final int stallCurrent) {
        if (n >= 4) {
            return -1;
        }
        if (this.isCabinetValid(n)) {
            if (stallCurrent != ((CabinetData)this.parameterBean.getData().get(n)).getStallCurrent()) {
                ((CabinetData)this.parameterBean.getData().get(n)).setStallCurrent(stallCurrent);
                this.saveCabinet(n);
            }
            return n;
        }
        return -3;
    }

    public String getSdkVersion() {
        return "2.5.2";
    }

    public int cabinetDefog(final int n) {
        if (n >= 4) {
            return -1;
        }
        if (this.isCabinetValid(n)) {
            if (1 != ((CabinetData)this.parameterBean.getData().get(n)).getDefogTime()) {
                ((CabinetData)this.parameterBean.getData().get(n)).setDefogTime(1);
                this.saveCabinet(n);
            }
            return n;
        }
        return -3;
    }

    public int cabinetDefogClose(final int n) {
        if (n >= 4) {
            return -1;
        }
        if (this.isCabinetValid(n)) {
            if (0 != ((CabinetData)this.parameterBean.getData().get(n)).getDefogTime()) {
                ((CabinetData)this.parameterBean.getData().get(n)).setDefogTime(0);
                this.saveCabinet(n);
            }
            return n;
        }
        return -3;
    }

    public int cabinetCompressorWork(final int n) {
        if (n >= 4) {
            return -1;
        }
        if (this.isCabinetValid(n)) {
            // By this method and cabinetCompressorClose, status 0 means working and 1 means
            // closed.
            if (0 != ((CabinetData)this.parameterBean.getData().get(n)).getCompressorStatus()) {
                ((CabinetData)this.parameterBean.getData().get(n)).setCompressorStatus(0);
                this.saveCabinet(n);
            }
            return n;
        }
        return -3;
    }

    public int cabinetCompressorClose(final int n) {
        if (n >= 4) {
            return -1;
        }
        if (this.isCabinetValid(n)) {
            if (1 != ((CabinetData)this.parameterBean.getData().get(n)).getCompressorStatus()) {
                ((CabinetData)this.parameterBean.getData().get(n)).setCompressorStatus(1);
                this.saveCabinet(n);
            }
            return n;
        }
        return -3;
    }

    public int setLightLevel(final int n, final int ligthLevel) {
        if (n >= 4) {
            return -1;
        }
        // This setter accepts a light level from 0 to 10. The cell light frames clamp their level
        // to 0..8 instead.
        if (ligthLevel > 10 || ligthLevel < 0) {
            return -2;
        }
        if (this.isCabinetValid(n)) {
            if (ligthLevel != ((CabinetData)this.parameterBean.getData().get(n)).getLigthLevel()) {
                ((CabinetData)this.parameterBean.getData().get(n)).setLigthLevel(ligthLevel);
                this.saveCabinet(n);
            }
            return n;
        }
        return -3;
    }

    public int setAllCabinetParameter(final int temperature, final int defogTime, final int ligthLevel) {
        if (ligthLevel > 10 || ligthLevel < 0) {
            return -2;
        }
        if (temperature > 127 || temperature < -128) {
            return -2;
        }
        // The defog argument is a flag, so only 0 and 1 are accepted.
        if (defogTime != 1 && defogTime != 0) {
            return -2;
        }
        // The check for index 3 requires at least four stored cabinets. With fewer, the stored
        // values are left unchanged, but the broadcast frame below is still sent.
        if (this.isCabinetValid(3)) {
            try {
                for (CabinetData cabinetData : (List<CabinetData>) this.parameterBean.getData()) {
                    cabinetData.setTemperature(temperature);
                    cabinetData.setDefogTime(defogTime);
                    cabinetData.setLigthLevel(ligthLevel);
                }
                Prefs.putString("parameterCabinet", serializeParameter(this.parameterBean));
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -30;
        // 0xFF goes in the cabinet byte instead of a single index. Unlike saveCabinet, this frame
        // leaves the current values and batch size out.
        commandBuffer[3] = -1;
        commandBuffer[4] = (byte)temperature;
        commandBuffer[5] = (byte)defogTime;
        commandBuffer[6] = (byte)ligthLevel;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
        return 0;
    }

    public void receiveCash(final int n) {
        this.sendCashCommand(n, (byte)1);
    }

    public void rejectCash(final int n) {
        this.sendCashCommand(n, (byte) 2);
    }

    public void tempStorageCash(final int n) {
        this.sendCashCommand(n, (byte) 3);
    }

    public void forbidCash(final int n) {
        DeviceState.setConnected(false);
        this.sendCashCommand(n, (byte) 4);
    }

    public void startCash(final int n) {
        DeviceState.setConnected(true);
        this.sendCashCommand(n, (byte) 5);
        this.notifyCashHandler();
    }

    public boolean hasCashMachine() {
        return DeviceState.getReady();
    }

    private void notifyCashHandler() {
        if (this.cashHandler != null) {
            this.cashHandler.resetKeyState();
        }
    }

    public void forbidCoin(final int n) {
        DeviceState.setEnabled(false);
        this.sendCoinCommand(n, (byte)0);
        this.notifyCashHandler();
    }

    public void startCoin(final int n) {
        DeviceState.setEnabled(true);
        this.sendCoinCommand(n, (byte)1);
        this.notifyCashHandler();
    }

    public void startCashCoin(final int n) {
        DeviceState.setEnabled(true);
        DeviceState.setConnected(true);
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -29;
        commandBuffer[3] = (byte)n;
        commandBuffer[4] = 5;
        commandBuffer[5] = 1;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
        this.notifyCashHandler();
    }

    public void stopCashCoin(final int n) {
        DeviceState.setEnabled(false);
        DeviceState.setConnected(false);
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -29;
        commandBuffer[3] = (byte)n;
        commandBuffer[4] = 4;
        commandBuffer[5] = 0;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
    }

    public void changeCoin(final int n, final int n2) {
        // A count of zero or less sends nothing. The count is cast to one byte, so 300 would go
        // out as 44.
        if (n2 <= 0) {
            return;
        }
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -29;
        commandBuffer[3] = (byte)n;
        commandBuffer[5] = 1;
        commandBuffer[6] = (byte)n2;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
    }

    private void sendCashCommand(final int n, final byte b) {
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -29;
        commandBuffer[3] = (byte)n;
        commandBuffer[4] = b;
        byte b2;
        // Byte 5 carries the current coin-enabled state, so a note command does not change coin
        // acceptance.
        if (DeviceState.getEnabled()) {
            b2 = 1;
        }
        else {
            b2 = 0;
        }
        commandBuffer[5] = b2;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
    }

    private void sendCoinCommand(final int n, final byte b) {
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -29;
        commandBuffer[3] = (byte)n;
        // Coin commands leave byte 4 at 0 and put the on/off value in byte 5. Cash commands use
        // byte 4, as sendCashCommand shows.
        commandBuffer[5] = b;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
    }

    // 16-byte frame with header 0xAA 0x55 and trailer 0xC3 0x3C
    private static byte[] newCommandBuffer() {
        final byte[] array = new byte[16];
        array[0] = -86;
        array[1] = 85;
        array[14] = -61;
        array[15] = 60;
        return array;
    }

    public void shutdownMachine(final int n) {
        // Negative values are ignored. A value of 0 also sends the restart-type command with 125
        // after the frame.
        if (n < 0) {
            return;
        }
        final byte[] array = new byte[16];
        array[0] = -86;
        array[1] = 85;
        array[2] = -32;
        // This frame repeats the current slot height, buffer size and retry limit alongside the
        // new value, so the other settings are re-sent unchanged.
        array[4] = (byte)DeviceState.getSlotHeight();
        array[5] = (byte)DeviceState.getBufferSize();
        array[6] = 1;
        array[7] = (byte)n;
        array[8] = (byte)DeviceState.getRetryLimit();
        array[13] = Checksum.checksum(array);
        array[14] = -61;
        array[15] = 60;
        this.sendFrame(array);
        if (n == 0) {
            this.restartAndroidCommand();
        }
    }

    public void setConnCheckTime(final int retryLimit) {
        // The value must fit one unsigned frame byte. It is stored and also passed to the device
        // manager.
        if (retryLimit < 0 || retryLimit > 255) {
            return;
        }
        DeviceState.setRetryLimit(retryLimit);
        Prefs.putInt("conn_check_time", retryLimit);
        final byte[] array = new byte[16];
        array[0] = -86;
        array[1] = 85;
        array[2] = -32;
        array[4] = (byte)DeviceState.getSlotHeight();
        array[5] = (byte)DeviceState.getBufferSize();
        array[8] = (byte)retryLimit;
        array[13] = Checksum.checksum(array);
        array[14] = -61;
        array[15] = 60;
        this.sendFrame(array);
        if (this.deviceIdManager != null) {
            this.deviceIdManager.setNoCommRebootTime(retryLimit);
        }
    }

    public boolean setSerialEnable(final boolean active) {
        DeviceState.setActive(active);
        if (this.deviceIdManager != null) {
            this.deviceIdManager.setAndroidNoComm(active);
        }
        return true;
    }

    public boolean getEnableSerial() {
        return DeviceState.getActive();
    }

    public void reset4G_Module() {
        // The counter is incremented and persisted before the frame is queued, so it counts
        // attempts even when a locked machine drops the frame.
        FrameSender.setReset4g(FrameSender.getReset4g() + 1);
        Prefs.putInt("machine_status_reset_4g", FrameSender.getReset4g());
        final byte[] array = new byte[16];
        array[0] = -86;
        array[1] = 85;
        array[2] = -32;
        array[4] = (byte)DeviceState.getSlotHeight();
        array[5] = (byte)DeviceState.getBufferSize();
        array[8] = (byte)DeviceState.getRetryLimit();
        array[9] = 1;
        array[13] = Checksum.checksum(array);
        array[14] = -61;
        array[15] = 60;
        this.sendFrame(array);
        this.restart4GCommand();
    }

    /**
     * This sends one cabinet's settings. If the index has no stored data, it sends the fixed
     * defaults (temperature 20, light 3, idle 10, work 60, stall 250) and skips the write-back.
     */
    private void saveCabinet(int selectedCell) {
        int temperature = 20;
        int ligthLevel = 3;
        int defogTime = 0;
        int idleCurrent = 10;
        int workCurrent = 60;
        int stallCurrent = 250;
        int compressorStatus = 0;
        if (this.isCabinetValid(selectedCell)) {
            temperature = ((CabinetData)this.parameterBean.getData().get(selectedCell)).getTemperature();
            ligthLevel = ((CabinetData)this.parameterBean.getData().get(selectedCell)).getLigthLevel();
            defogTime = ((CabinetData)this.parameterBean.getData().get(selectedCell)).getDefogTime();
            idleCurrent = ((CabinetData)this.parameterBean.getData().get(selectedCell)).getIdleCurrent();
            workCurrent = ((CabinetData)this.parameterBean.getData().get(selectedCell)).getWorkCurrent();
            stallCurrent = ((CabinetData)this.parameterBean.getData().get(selectedCell)).getStallCurrent();
            compressorStatus = ((CabinetData)this.parameterBean.getData().get(selectedCell)).getCompressorStatus();
        }
        final byte[] array = new byte[16];
        array[0] = -86;
        array[1] = 85;
        array[2] = -30;
        array[3] = (byte)selectedCell;
        array[4] = (byte)temperature;
        array[5] = (byte)defogTime;
        array[6] = (byte)ligthLevel;
        // The batch size goes in byte 8 of every cabinet frame, so a change to it only reaches the
        // board when a cabinet is re-sent.
        array[8] = (byte)DeviceState.getBatchSize();
        array[9] = (byte)compressorStatus;
        array[10] = (byte)idleCurrent;
        array[11] = (byte)workCurrent;
        // Values are cast to one byte, so a stall current of 250 goes out as 0xFA and anything
        // above 255 wraps.
        array[12] = (byte)stallCurrent;
        array[13] = Checksum.checksum(array);
        array[14] = -61;
        array[15] = 60;
        this.sendFrame(array);
        if (this.parameterBean != null && selectedCell < this.parameterBean.getData().size()) {
            ((CabinetData)this.parameterBean.getData().get(selectedCell)).setTemperature(temperature);
            ((CabinetData)this.parameterBean.getData().get(selectedCell)).setDefogTime(defogTime);
            ((CabinetData)this.parameterBean.getData().get(selectedCell)).setLigthLevel(ligthLevel);
            ((CabinetData)this.parameterBean.getData().get(selectedCell)).setCompressorStatus(compressorStatus);
            ((CabinetData)this.parameterBean.getData().get(selectedCell)).setIdleCurrent(idleCurrent);
            ((CabinetData)this.parameterBean.getData().get(selectedCell)).setWorkCurrent(workCurrent);
            ((CabinetData)this.parameterBean.getData().get(selectedCell)).setStallCurrent(stallCurrent);
            try {
                // The whole parameter bean is serialised again after every single-cabinet change.
                Prefs.putString("parameterCabinet", serializeParameter(this.parameterBean));
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setCabinetNum(final int slotWidth) {
        // Zero, negative and unchanged values are ignored. The stored cabinet list is not resized
        // here; the new width only limits the replay loop at the next start.
        if (slotWidth > 0 && slotWidth != DeviceState.getSlotWidth()) {
            DeviceState.setSlotWidth(slotWidth);
            Prefs.putInt("cabinet_num", slotWidth);
        }
    }

    public void setCabinetPollingNum(final int maxAttempts) {
        if (maxAttempts > 0 && maxAttempts != DeviceState.getMaxAttempts()) {
            DeviceState.setMaxAttempts(maxAttempts);
            Prefs.putInt("cabinet_max_polling_num", maxAttempts);
        }
    }

    public void inquireCabinetStatus(final int n) {
        // Only cabinet indexes below 4 trigger a status request; the index itself is not put into
        // the frame.
        if (this.serialSender != null && n < 4) {
            this.serialSender.sendStatusFrame();
        }
    }

    private void sendFrame(final byte[] frame) {
        final StringBuilder sb = new StringBuilder();
        sb.append("sendSerialData m_bLock = ");
        sb.append(this.machineLocked);
        sb.append(" ---  content = ");
        sb.append(HexUtil.toHexDump(frame));
        LogUtils2.deleteLogFile();
        // Every frame goes through here. Frames are dropped silently while the machine is locked,
        // and a null frame is ignored.
        if (this.serialSender != null && frame != null && !this.machineLocked) {
            this.serialSender.queueFrame(frame);
        }
    }

    private boolean isCabinetValid(final int n) {
        // An index is valid when it is below the size of the stored list.
        return this.parameterBean != null && this.parameterBean.getData() != null && this.parameterBean.getData().size() > n;
    }

    private static String serializeParameter(final Object o) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);
        objectOutputStream.writeObject(o);
        // ISO-8859-1 maps each byte to one char without loss, and URL encoding makes the result
        // safe to store as a preference string.
        final String encode = URLEncoder.encode(out.toString("ISO-8859-1"), "UTF-8");
        objectOutputStream.close();
        out.close();
        return encode;
    }

    private static Object deserializeParameter(final String s) throws IOException, ClassNotFoundException {
        final ByteArrayInputStream in = new ByteArrayInputStream(URLDecoder.decode(s, "UTF-8").getBytes("ISO-8859-1"));
        final ObjectInputStream objectInputStream = new ObjectInputStream(in);
        final Object object = objectInputStream.readObject();
        objectInputStream.close();
        in.close();
        return object;
    }

    public int getMachineWorkTime() {
        return FrameSender.getWorkTime();
    }

    public int getInternetTime() {
        return FrameSender.getInternet();
    }

    public int getOutInternetTime() {
        return FrameSender.getOutInternet();
    }

    public int getBrokenNetTimes() {
        return FrameSender.getBrokenNet();
    }

    public int getMachineStartTimes() {
        return FrameSender.getTims();
    }

    public void clearWorkTime() {
        FrameSender.setWorkTime(0);
        Prefs.putInt("machine_status_work_time", 0);
    }

    public void clearInternetTime() {
        FrameSender.setInternet(0);
        Prefs.putInt("machine_status_internet", 0);
    }

    public void clearOutInternetTime() {
        FrameSender.setOutInternet(0);
        Prefs.putInt("machine_status_out_internet", 0);
    }

    public void clearBrokenNetTimes() {
        FrameSender.setBrokenNet(0);
        Prefs.putInt("machine_status_broken_net", 0);
    }

    public void clearReset4GModelTimes() {
        FrameSender.setReset4g(0);
        Prefs.putInt("machine_status_reset_4g", 0);
    }

    public void clearStartTimes() {
        FrameSender.setTims(0);
        Prefs.putInt("machine_status_tims", 0);
    }

    public void resetMachineStatusData() {
        this.clearWorkTime();
        this.clearBrokenNetTimes();
        this.clearInternetTime();
        this.clearOutInternetTime();
        this.clearReset4GModelTimes();
        this.clear4GModelData();
        this.clearStartTimes();
    }

    public void clear4GModelData() {
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -32;
        commandBuffer[4] = (byte)DeviceState.getSlotHeight();
        commandBuffer[5] = (byte)DeviceState.getBufferSize();
        commandBuffer[8] = (byte)DeviceState.getRetryLimit();
        commandBuffer[9] = 2;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
    }

    public int openCabinetCell(final int n, final int n2) {
        return this.openCabinetCell(n, n2, 0, 0);
    }

    public int openCabinetCell(final int n, final int n2, final int n3, final int n4) {
        // Returns 1 when busy and 0 when sent, which differs from openCell (2 busy, 1 sent). This
        // path does not check the lock; sendFrame drops the frame instead.
        if (DeviceState.getPaused()) {
            return 1;
        }
        DeviceState.setPaused(true);
        DeviceState.setMode(n);
        DeviceState.setState(n2);
        this.cancelRotateTimer();
        this.rotateTimer = new Timer();
        this.rotateTimerTask = new CellStatusTimeoutTask(this);
        if (this.rotateTimer != null) {
            this.rotateTimer.schedule((TimerTask)this.rotateTimerTask, 500L, 500L);
        }
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -48;
        commandBuffer[3] = (byte)n;
        commandBuffer[4] = (byte)n2;
        commandBuffer[6] = 1;
        // The light level is clamped to 0..8 before it goes into byte 7.
        commandBuffer[7] = (byte)clampLightLevel(n3);
        commandBuffer[10] = (byte)n4;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
        return 0;
    }

    public int openCabinetBathCell(final int bathBoxIndex, final List list) {
        // A new batch is refused while earlier cells are still queued. The queue is static, so it
        // is shared by every caller.
        if (hasPendingBath()) {
            return 1;
        }
        if (list != null && list.size() > 0) {
            SerialOperation.bathCellQueue.addAll(list);
            // Only the first cell is opened now. Later cells must be dequeued by further calls to
            // openCabinetBathCell(int).
            this.openCabinetBathCell(this.bathBoxIndex = bathBoxIndex);
            return 0;
        }
        return 1;
    }

    public int openLiftCell(final int tempCabinet, final int tempCell, final int n, final int n2, final int n3) {
        // This runs only while the visible flag is set, and the flag is cleared right after, so
        // one call is accepted until something sets it again.
        if (DeviceState.getVisible()) {
            LogUtils2.deleteLogFile();
            if (this.cashHandler != null) {
                LogUtils2.deleteLogFile();
                this.cashHandler.requestShipment(String.valueOf(System.currentTimeMillis()), tempCabinet, tempCell);
            }
            LogUtils2.deleteLogFile();
            // 50 is the fixed value for byte 6. openLiftCellWithTime passes its own value instead.
            this.sendCellOpenCommand(tempCabinet, tempCell, 50);
            this.sendLift(tempCabinet, n, n2, n3);
            DeviceState.setVisible(false);
            DeviceState.setDebug(true);
            return 0;
        }
        return 1;
    }

    private int forwardCellResult(final ShipmentPlan shipmentPlan) {
        if (this.cashHandler != null) {
            return this.cashHandler.dispatchShipment(shipmentPlan);
        }
        return -1;
    }

    private static void saveLiftPosition(final int maxCount, final int minCount, final int threshold) {
        DeviceState.setMaxCount(maxCount);
        DeviceState.setMinCount(minCount);
        DeviceState.setThreshold(threshold);
    }

    private void openCellWithCallback(final int n, final int n2) {
        if (this.cashHandler != null) {
            LogUtils2.deleteLogFile();
            this.cashHandler.requestShipment(String.valueOf(System.currentTimeMillis()), n, n2);
        }
        LogUtils2.deleteLogFile();
        this.sendCellOpenCommand(n, n2, 50);
    }

    public final void openLiftCellWithTime(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.sendCellOpenCommand(n, n2, n6);
        this.sendLift(n, n3, n4, n5);
    }

    private void sendCellOpenCommand(final int n, final int n2, final int n3) {
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -31;
        commandBuffer[3] = (byte)n;
        commandBuffer[4] = (byte)n2;
        commandBuffer[6] = (byte)n3;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
    }

    private void sendLift(final int n, final int n2, final int n3, final int n4) {
        this.sendLiftMove(n, n2, n3, n4, (byte)1);
    }

    public void setLiftTransfer(final int n, final int n2, final int n3, final int n4) {
        this.sendLiftMove(n, n2, n3, n4, (byte)2);
    }

    public void openCabinetDoor(final int n) {
        this.sendLiftMove(n, 0, 0, 0, (byte) 3);
    }

    public void closeCabinetDoor(final int n) {
        this.sendLiftMove(n, 0, 0, 0, (byte) 4);
    }

    private void sendLiftMove(final int n, final int n2, final int n3, final int n4, final byte b) {
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -95;
        // Each position is split into a high byte and a low byte; for example, 1000 becomes 0x03
        // and 0xE8. Values from 0 to 65535 round-trip.
        commandBuffer[3] = (byte)(n2 >> 8);
        commandBuffer[4] = (byte)(n2 % 256);
        commandBuffer[5] = (byte)(n3 >> 8);
        commandBuffer[6] = (byte)(n3 % 256);
        commandBuffer[7] = (byte)(n4 >> 8);
        commandBuffer[8] = (byte)(n4 % 256);
        // The move type goes in byte 9: 1 is lift, 2 is transfer, 3 is open door and 4 is close
        // door, as the callers show. Byte 11 holds the cabinet.
        commandBuffer[9] = b;
        commandBuffer[11] = (byte)n;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
    }

    final void openCabinetBathCell(final int n) {
        try {
            // The head of the queue is removed only when openCabinetCell accepted it and returned
            // 0. While busy, it stays queued for the next call. An exception, such as an empty
            // queue, is only printed.
            if (0 != this.openCabinetCell(n, ((Integer)SerialOperation.bathCellQueue.get(0)).intValue())) {
                return;
            }
            SerialOperation.bathCellQueue.remove(0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static boolean hasPendingBath() {
        return SerialOperation.bathCellQueue != null && SerialOperation.bathCellQueue.size() > 0;
    }

    public void setCabinetHumidity(final int selectedCell, final int batchSize) {
        // The batch size is stored under the "cabinet_humidity" key. Only the given cabinet is
        // re-sent with it.
        if (batchSize > 0 && DeviceState.getBatchSize() != batchSize) {
            DeviceState.setBatchSize(batchSize);
            Prefs.putInt("cabinet_humidity", batchSize);
            this.saveCabinet(selectedCell);
        }
    }

    public void setCabinetLight(final int n, final int n2, final int n3, final int n4) {
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -48;
        commandBuffer[3] = (byte)n;
        commandBuffer[4] = (byte)n2;
        commandBuffer[7] = (byte)clampLightLevel(n3);
        commandBuffer[10] = (byte)n4;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
    }

    public void setCabinetAllLight(final int n, final int n2, final int n3) {
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -48;
        commandBuffer[3] = (byte)n;
        commandBuffer[7] = (byte)clampLightLevel(n2);
        // Byte 8 = 2 marks the all-cells variant. The other light frames use 1 for the light box,
        // and 0 or 1 for box off or on.
        commandBuffer[8] = 2;
        commandBuffer[10] = (byte)n3;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
    }

    public void setCabinetLightBox(final int n, final int n2) {
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -48;
        commandBuffer[3] = (byte)n;
        commandBuffer[8] = 1;
        commandBuffer[9] = (byte)n2;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
    }

    public void openCabinetLightBox(final int n) {
        this.sendLightBox(n, 1);
    }

    public void closeCabinetLightBox(final int n) {
        this.sendLightBox(n, 0);
    }

    private void sendLightBox(final int n, final int n2) {
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = -48;
        commandBuffer[3] = (byte)n;
        commandBuffer[8] = (byte)n2;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
    }

    private static int clampLightLevel(final int n) {
        // Clamps to 0..8; for example, 12 becomes 8 and -3 becomes 0.
        int n2 = n;
        if (n > 8) {
            n2 = 8;
        }
        int n3;
        if ((n3 = n2) < 0) {
            n3 = 0;
        }
        return n3;
    }

    public void connectNormalCommand() {
        this.sendRestartCommand(500);
    }

    public void updateSystemCommand() {
        this.sendRestartCommand(250);
    }

    public void restartAndroidCommand() {
        this.sendRestartCommand(125);
    }

    public void restart4GCommand() {
        this.sendRestartCommand(100);
    }

    public void closeWaveformOutput() {
        this.sendRestartCommand(0);
    }

    public void setExecptionOutputWavnform(final boolean handlingCrash) {
        final CrashHandler instance = CrashHandler.getInstance();
        if (instance != null) {
            instance.setHandlingCrash(handlingCrash);
        }
    }

    // Writes the value to the watchdog device node; false if it is missing or the write fails
    static boolean feedWatchdog(final int n) {
        final File file = new File("/dev/tb_wdg");
        if (!file.exists()) {
            return false;
        }
        boolean write = false;
        FileOutputStream fileOutputStream = null;
        try {
            try {
                fileOutputStream = new FileOutputStream(file);
                // The value is written as decimal text, so 125 becomes the three bytes "125".
                fileOutputStream.write(String.valueOf(n).getBytes());
                fileOutputStream.flush();
                write = true;
            }
            finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex2) {}
        return write;
    }

    private void sendRestartCommand(final int n) {
        // A value equal to the last one is skipped, so repeated calls do not start extra threads.
        // lastCommand starts at 0, so closeWaveformOutput does nothing until another value has
        // been sent.
        if (this.lastCommand == n) {
            return;
        }
        this.lastCommand = n;
        new Thread(new OperationRunnable(this, n)).start();
    }

    public int openEntireCell(final int n) {
        return this.sendEntireCommand(n, (byte)1, -1, (byte)0, (byte)0, (byte)0);
    }

    public int openEntireCleanse(final int n) {
        return this.sendEntireCommand(n, (byte)0, -1, (byte)2, (byte)0, (byte)0);
    }

    public int openEntireLight(final int n) {
        return this.sendEntireCommand(n, (byte)0, -1, (byte)0, (byte)2, (byte)0);
    }

    public int openEntireHeat(final int n) {
        return this.sendEntireCommand(n, (byte)0, -1, (byte)0, (byte)0, (byte)2);
    }

    public int closeEntireCleanse(final int n) {
        return this.sendEntireCommand(n, (byte)0, -1, (byte)1, (byte)0, (byte)0);
    }

    public int closeEntireLight(final int n) {
        return this.sendEntireCommand(n, (byte)0, -1, (byte)0, (byte)1, (byte)0);
    }

    public int closeEntireHeat(final int n) {
        return this.sendEntireCommand(n, (byte)0, -1, (byte)0, (byte)0, (byte)1);
    }

    private int sendEntireCommand(final int n, final byte b, final int n2, final byte b2, final byte b3, final byte b4) {
        // Whole-cabinet commands send 0 as the cell and -1 (0xFF) in the slot byte. The last three
        // bytes switch cleanse, light and heat, with 2 for on and 1 for off.
        return this.sendCommand((byte) -78,  n,  0,  b,  -1,  b2,  b3,  b4);
    }

    public int openSnackCell(final int n, final int n2) {
        // The pause check comes before the lock check, so a locked machine that is also busy
        // returns 2, not 100.
        if (DeviceState.getPaused()) {
            return 2;
        }
        if (this.machineLocked) {
            return 100;
        }
        DeviceState.setPaused(true);
        DeviceState.setMode(n);
        DeviceState.setState(n2);
        this.cancelRotateTimer();
        this.snackTimer = new Timer();
        this.snackTimerTask = new CabinetOpenTimeoutTask(this);
        // The snack timeout task first runs after 500 ms and then every 500 ms. It is assigned to
        // the snack timer fields, not the rotate fields.
        if (this.snackTimer != null) {
            this.snackTimer.schedule((TimerTask)this.snackTimerTask, 500L, 500L);
        }
        return this.sendCellCommand(n, n2, (byte)1, -1, (byte)0, (byte)0, (byte)0);
    }

    public int openCellCleanse(final int n, final int n2) {
        return this.sendCellCommand(n, n2, (byte)0, -1, (byte)2, (byte)0, (byte)0);
    }

    public int openCellLight(final int n, final int n2) {
        return this.sendCellCommand(n, n2, (byte)0, -1, (byte)0, (byte)2, (byte)0);
    }

    public int openCellHeat(final int n, final int n2) {
        return this.sendCellCommand(n, n2, (byte)0, -1, (byte)0, (byte)0, (byte)2);
    }

    public int setCellTemp(final int n, final int n2, final int n3) {
        // A value below 25 returns 2 and nothing is sent. Otherwise it goes into the slot byte
        // with heat switched on.
        if (n3 >= 25) {
            return this.sendCellCommand(n, n2, (byte)0, n3, (byte)0, (byte)0, (byte)2);
        }
        return 2;
    }

    public int closeCellCleanse(final int n, final int n2) {
        return this.sendCellCommand(n, n2, (byte)0, -1, (byte)1, (byte)0, (byte)0);
    }

    public int closeCellLight(final int n, final int n2) {
        return this.sendCellCommand(n, n2, (byte)0, -1, (byte)0, (byte)1, (byte)0);
    }

    public int closeCellHeat(final int n, final int n2) {
        return this.sendCellCommand(n, n2, (byte)0, -1, (byte)0, (byte)0, (byte)1);
    }

    private int sendCellCommand(final int n, final int n2, final byte b, final int n3, final byte b2, final byte b3, final byte b4) {
        return this.sendCommand((byte) -79,  n,  n2,  b,  n3,  b2,  b3,  b4);
    }

    private int sendCommand(final byte b, final int n, final int tempCell, final byte b2, final int tempSlot, final byte b3, final byte b4, final byte b5) {
        // Returns 100 while locked and 0 once the frame is queued.
        if (this.machineLocked) {
            return 100;
        }
        final byte[] commandBuffer = newCommandBuffer();
        commandBuffer[2] = b;
        commandBuffer[3] = (byte)n;
        commandBuffer[4] = (byte)tempCell;
        commandBuffer[6] = b2;
        commandBuffer[7] = (byte)tempSlot;
        commandBuffer[8] = b3;
        commandBuffer[9] = b4;
        commandBuffer[10] = b5;
        commandBuffer[13] = Checksum.checksum(commandBuffer);
        this.sendFrame(commandBuffer);
        return 0;
    }

    public int getRest4GModelTimes() {
        return FrameSender.getReset4g();
    }

    public void setOnFactoryListener(final int n, final OnFactoryMonitorListener factoryMonitorListener) {
        // The listener is registered only when the key is -94; any other key leaves the current
        // listener in place.
        if (-94 == n) {
            this.factoryMonitorListener = factoryMonitorListener;
        }
    }

    public void setNetworkStatusListener(final NetworkStatusListener networkStatusListener) {
        this.networkStatusListener = networkStatusListener;
    }

    public void setOnBanknoteMachineListener(final BanknoteMachineListener banknoteMachineListener) {
        this.banknoteMachineListener = banknoteMachineListener;
    }

    public void setOnDeviceLocationListener(final DeviceLocationListener deviceLocationListener) {
        this.deviceLocationListener = deviceLocationListener;
    }

    public void setOnSwipeListener(final OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setLiftingStatusListener(final OnShipmentStatusListener shipmentStatusListener) {
        if (this.cashHandler != null) {
            this.cashHandler.setShipmentStatusListener(shipmentStatusListener);
        }
        this.shipmentStatusListener = shipmentStatusListener;
        // A newly set listener receives the already-known device id at once, so it does not have
        // to wait for the next report.
        if (shipmentStatusListener != null && !HexUtil.isNullOrEmpty(this.deviceId)) {
            shipmentStatusListener.onDeviceIdListener(this.deviceId);
        }
    }

    private void setCabinetDataListener(final CabinetDataListener eventListener) {
        if (this.cashHandler != null) {
            this.cashHandler.setEventListener(eventListener);
        }
    }

    public void setOnAywCabinetListener(final OnAywCabinetListener awyCabinetListener) {
        if (this.cashHandler != null) {
            this.cashHandler.setCabinetCallback(awyCabinetListener);
        }
        this.awyCabinetListener = awyCabinetListener;
        if (awyCabinetListener != null && !HexUtil.isNullOrEmpty(this.deviceId)) {
            awyCabinetListener.onDeviceIdListener(this.deviceId);
        }
    }

    static {
        // The queue is created before the instance, so the singleton never sees a null queue; both
        // exist from class load, before any initSerial call.
        SerialOperation.bathCellQueue = new ArrayList();
        SerialOperation.instance = new SerialOperation();
    }
}
