/*
 * Drives the cabinet boards over a serial port as one process-wide instance, turning API calls
 * into fixed 16-byte command frames and turning parsed board events into listener calls. The first
 * initSerial stores the context, writes a startup value to the watchdog device, opens the port,
 * restores saved settings and cabinet parameters from preferences, and starts the device manager.
 * When the port's streams are ready, a SerialFrameParser reads them and a FrameSender queues and
 * writes frames. Each frame built here has its command byte at index 2 and its checksum at 13, and
 * goes out through sendBytes, which drops it while the machine is locked or no writer exists.
 * Cell, cabinet-cell and snack opens share the RuntimeSettings debug flag, so while one is in
 * progress the others are refused, and a static queue chains batch opens through the open result
 * callbacks.
 */
package com.dalvotec.lynn.sell.serial;

import android.content.Context;
import android.os.Build;

import rentalor.serialport.SerialPort;

import com.ralnovo.can.hardware.HardwareControlService;
import com.ralnovo.can.hardware.model.CellLightColor;
import com.dalvotec.lynn.sell.bean.CabinetData;
import com.dalvotec.lynn.sell.bean.ParameterBean;
import com.dalvotec.lynn.sell.bean.ShipmentPlan;
import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.connection.DeviceManager;
import com.dalvotec.lynn.sell.control.ControlCommandManager;
import com.dalvotec.lynn.sell.crash.CrashHandler;
import com.dalvotec.lynn.sell.listener.BanknoteMachineListener;
import com.dalvotec.lynn.sell.listener.CellStatusListener;
import com.dalvotec.lynn.sell.listener.DeviceLocationListener;
import com.dalvotec.lynn.sell.listener.LiftStatusListener;
import com.dalvotec.lynn.sell.listener.NetworkStatusListener;
import com.dalvotec.lynn.sell.listener.OnAywCabinetListener;
import com.dalvotec.lynn.sell.listener.OnFactoryMonitorListener;
import com.dalvotec.lynn.sell.listener.OnReceiveDataListener;
import com.dalvotec.lynn.sell.listener.OnShipmentStatusListener;
import com.dalvotec.lynn.sell.listener.OnSwipeListener;
import com.dalvotec.lynn.sell.util.ByteUtil;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.HexUtil;
import com.dalvotec.lynn.sell.util.PreferenceHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SerialOperation implements SerialFrameParser.CabinetEventListener, FrameSender.FrameListener {
    final String className;
    /**
     * Created eagerly when the class loads; getInstanceof hands out this one object, so every
     * field below is process-wide state shared by all callers.
     */
    private static SerialOperation instance = new SerialOperation();
    private String deviceName;
    private int sendCounter;
    private int errorCount;
    Context context;
    private String serialPath;
    SerialFrameParser reader;
    FrameSender writer;
    private int cabinetIndexJ;
    private int cabinetIndexK;
    private int cabinetIndexL;
    private int cellIndexM;
    private int cellIndexN;
    private int cellIndexO;
    private int cellIndexP;
    private byte cmdFlagQ;
    private byte cmdFlagR;
    private byte cmdFlagS;
    private byte cmdFlagT;
    private byte cmdFlagU;
    private byte cmdFlagV;
    private byte cmdFlagW;
    private byte cmdFlagX;
    private byte cmdFlagY;
    private byte cmdFlagZ;
    private byte cmdFlagA;
    private byte cmdFlagB;
    private byte cmdFlagC;
    private byte cmdFlagD;
    private byte cmdFlagE;
    private byte cmdFlagF;
    private byte cmdFlagG;
    private byte cmdFlagH;
    private String textI;
    private String textJ;
    private String textK;
    private String textL;
    private int valueM;
    private int valueN;
    private int valueO;
    private int valueP;
    private int valueQ;
    private int valueR;
    private ParameterBean parameterBean;
    /**
     * Read from the preference machine_lock_status at load and passed to DeviceManager.setEnabled;
     * while true, sendBytes and sendRawCommand send nothing and the parser callbacks that check it
     * stay silent.
     */
    boolean machineLocked;
    private String textU;
    private String textV;
    private int valueW;
    private int valueX;
    private int valueY;
    private int valueZ;
    private String textAa;
    private String textAb;
    private String textAc;
    private Timer cellTimer;
    private TimerTask cellTimerTask;
    /**
     * Tick count that cancelCellTimer resets to 0; it is package-visible because the timeout tasks
     * built with this instance are separate classes.
     */
    int cellTimerCount;
    private int valueAg;
    private int valueAh;
    private int valueAi;
    private int valueAj;
    private int valueAk;
    private int valueAl;
    private int valueAm;
    private int valueAn;
    private int valueAo;
    private int valueAp;
    private int valueAq;
    private int valueAr;
    /**
     * Set by onTextReceived and onRawFrame whenever the board sends anything.
     */
    boolean dataReceived;
    private int valueAt;
    private Timer rotateTimer;
    private TimerTask rotateTimerTask;
    Timer snackTimer;
    TimerTask snackTimerTask;
    private int valueAy;
    private int valueAz;
    /**
     * One counter for both the rotate and snack timeouts: cancelRotateTimer and cancelSnackTimer
     * each reset it, so starting either kind of open clears the other's count.
     */
    int rotateCount;
    private int valueAB;
    private int valueAC;
    private int valueAD;
    private int valueAE;

    private String deviceId;
    DeviceManager deviceIdManager;
    /**
     * Static copy of the first context given to openSerial, readable through getAppContext without
     * the instance.
     */
    private static Context appContext;
    /**
     * Cabinet index on which every cell in bathCellQueue is opened.
     */
    int bathCellIndex;
    /**
     * Cell numbers still to open in a batch; static and raw-typed, so elements are cast to Integer
     * when taken and the list is shared by the whole process.
     */
    private static List bathCellQueue = new ArrayList<>();

    private byte cmdFlagAK;
    private byte cmdFlagAL;
    private byte cmdFlagAM;
    private byte cmdFlagAN;
    private String textAO;
    private int valueAP;
    private int valueAQ;
    private int valueAR;
    private int valueAS;
    private int valueAT;

    /**
     * Last value written to the watchdog device; sendStartupCommand skips a value equal to it.
     * Because it starts at 0, a first closeWaveformOutput writes nothing.
     */
    private int lastStartupCommand;
    /**
     * Send interval handed to each new FrameSender; reopenSerial overwrites it before the port
     * opens.
     */
    private int sendInterval;
    /**
     * Frames sent since the last received buffer; onRawFrame zeroes it and onFrameSent raises
     * error 19 when it reaches 20.
     */
    private int noResponseCount;
    private int valueAX;
    /**
     * 0 in normal running and 19 once the no-reply error has been reported; it gates both the
     * counting in onFrameSent and the clearing in onRawFrame.
     */
    private int statusCode;
    HardwareControlService.OnHardwareEventListener hardwareEventListener;
    CellStatusListener cellStatusListener;
    OnReceiveDataListener receiveDataListener;
    OnFactoryMonitorListener factoryMonitorListener;
    NetworkStatusListener networkStatusListener;
    BanknoteMachineListener banknoteListener;
    DeviceLocationListener locationListener;
    OnSwipeListener swipeListener;
    OnShipmentStatusListener shipmentListener;
    OnAywCabinetListener aywCabinetListener;
    private SerialPort.StreamListener serialPortListener;

    /**
     * Defaults are set here because the instance is built once, at class load; sendInterval 200 is
     * what initSerial(context, port) uses until a caller supplies another value.
     */
    private SerialOperation() {
        this.className = SerialOperation.class.getName();
        this.serialPath = "";
        this.machineLocked = false;
        this.cellTimerCount = 0;
        this.dataReceived = false;
        this.rotateCount = 0;
        this.bathCellIndex = 0;
        this.lastStartupCommand = 0;
        this.sendInterval = 200;
        this.serialPortListener = new SerialPort.StreamListener() {
            // Runs each time SerialPort hands over streams: a new parser and a new writer replace
            // any previous ones, so a reference to reader or writer taken before a reopen points
            // at the old object.
            @Override
            public final void onStreamsReady(InputStream inputStream, OutputStream outputStream) {
                reader = new SerialFrameParser(inputStream);
                reader.setEventCallback(SerialOperation.this);
                // Listeners set before the port opened are handed on to the new reader.
                reader.setHardwareListener(hardwareEventListener);
                reader.setCellOpenListener(cellStatusListener);
                reader.setAwCabinetListener(aywCabinetListener);
                // Unlike the three listeners above, the shipment listener is handed over only when
                // one has been set.
                if (shipmentListener != null) {
                    reader.setShipmentListener(shipmentListener);
                }
                if (SerialOperation.this.writer != null) {
                    // A port opened again replaces the writer: the old one stops sending.
                    SerialOperation.this.writer.stopTimer();
                }
                // The writer reads sendInterval from the field, which reopenSerial has already set
                // to the caller's value.
                SerialOperation.this.writer = new FrameSender(outputStream, sendInterval);
                FileLogger.deleteTbLog();
                SerialOperation.this.writer.setListener(SerialOperation.this);
                // One timer for the process times out the tracked control command.
                if (controlTimer == null) {
                    // First run after one second, then every second; the task gets this instance,
                    // through which it can reach openTimeoutTicks and onCellOpened.
                    controlTimer = new Timer();
                    controlTimer.schedule(new CellOpenTimeoutTask(SerialOperation.this), 1000L, 1000L);
                }
            }
        };
    }

    /**
     * Always returns the same object; the private constructor means no second instance can be
     * made.
     */
    public static SerialOperation getInstanceof() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Opens at 4800 baud with mode 0; the port name is kept in serialPath, while the port itself
     * is picked by SerialPort.openAuto from the baud rate alone.
     */
    public void initSerial(Context context, String serialPort, int sendInterval) {
        openSerial(context, serialPort, 0, 4800, sendInterval);
    }

    public void initSerial(Context context, String serialPort, int mode, int baudRate, int sendInterval) {
        openSerial(context, serialPort, mode, baudRate, sendInterval);
    }

    public void initSerial(Context context, String serialPort, int mode, int baudRate, int sendInterval, OnReceiveDataListener receiveDataListener) {
        // Throws only when the build user is not "fsta" and the SDK level is 26 or lower; on any
        // newer SDK level the check always passes.
        if (!"fsta".equals(Build.USER) && Build.VERSION.SDK_INT <= 26) {
            throw new RuntimeException("Please contact factory!!!");
        }
        // The listener is stored even when the port is already open, so a later call replaces it
        // while openSerial only resumes polling.
        this.receiveDataListener = receiveDataListener;
        openSerial(context, serialPort, mode, baudRate, sendInterval);
    }

    private void openSerial(Context context, String serialPath, int mode, int baudRate, int sendInterval) {
        // Only the first call sets things up: the stored context marks the instance as
        // initialised, and every later call returns here.
        if (this.context != null) {
            // After shutdownSerial, polling resumes on the port and reader that are still open.
            if (this.serialStopped && this.writer != null) {
                this.serialStopped = false;
                this.writer.restartTimer();
            }
            return;
        }
        this.context = context;
        appContext = context;
        CrashHandler.getInstance().init(context);
        // Writes 500 to the watchdog device before the port is opened.
        connectNormalCommand();

        this.serialPath = serialPath;

        // SerialPort.openAuto is given only the baud rate and the listener; reader and writer
        // exist once onStreamsReady has run.
        reopenSerial(baudRate, sendInterval);

        // Loading also sends one parameter frame per stored cabinet through sendBytes.
        loadSavedParameters();
        // The mode is passed on to initDeviceManager.
        initDeviceManager(mode);
        // One-shot task six seconds from now.
        scheduleInitTimeout();
    }

    /**
     * Opens the named device directly at 4800 baud and reloads saved settings; it sets no context,
     * starts no device manager and writes nothing to the watchdog, so openSerial can still run its
     * first-time setup afterwards.
     */
    public void initSerial(String path) {
        FileLogger.deleteTbLog();
        SerialPort port = new SerialPort();
        port.openDevice(path, 4800, this.serialPortListener);
        loadSavedParameters();
    }

    public void initSerial(Context context, String serialPort) {
        // Reuses the current sendInterval, 200 unless an earlier call changed it.
        initSerial(context, serialPort, this.sendInterval);
    }

    // Stops polling. The port, its reader and the cloud link stay, and the next initSerial polls
    // again on them, so a restart opens nothing twice.
    public void shutdownSerial() {
        if (this.writer != null) {
            this.writer.stopTimer();
        }
        this.serialStopped = true;
    }

    // The cells of one cabinet (0-based), keyed by cell number, as the last status frames gave them.
    public Map getCabinetStatus(int cabinetIndex) {
        // Null until the first port open has created a reader.
        return this.reader != null ? this.reader.getCellMap(cabinetIndex) : null;
    }

    // The cells of every cabinet, keyed by the global cell number.
    public Map getCabinetStatus() {
        // Walks cabinets 0 to the page size minus one and maps each board cell to its global
        // number through HardwareControlService; if two board cells map to one number, the later
        // cabinet's entry wins.
        Map cells = new HashMap();
        for (int i = 0; i < RuntimeSettings.getPageSize(); i++) {
            Map cabinet = getCabinetStatus(i);
            if (cabinet != null) {
                for (Object cell : cabinet.keySet()) {
                    cells.put(getCellFromHardware(i, (Integer) cell), cabinet.get(cell));
                }
            }
        }
        return cells;
    }

    // The colour goes in the value byte of the cell light command; CLOSE switches the light off.
    public int controlCellLightColor(int cabinetIndex, int cellIndex, CellLightColor color) {
        // CLOSE is sent as the light-off command rather than as an ordinal.
        if (color == CellLightColor.CLOSE) {
            return closeCellLight(cabinetIndex, cellIndex);
        }
        // The value byte takes the colour's ordinal, so ordinal 3 gives byte 7 = 3, and the light
        // action byte is 2 as in openCellLight; returns 100 when locked, otherwise 0.
        return sendCellCommand(cabinetIndex, cellIndex, (byte) 0, color.ordinal(), (byte) 0, (byte) 2, (byte) 0);
    }

    // CellOpenTimeoutTask's ticks for the tracked control command, and whether its reply came.
    int openTimeoutTicks;
    boolean openReplyReceived;
    /**
     * Created by the first onStreamsReady and never replaced, so reopening the port adds no second
     * timeout timer.
     */
    private Timer controlTimer;
    /**
     * Set by shutdownSerial and read by openSerial to decide whether a later initSerial restarts
     * the writer's timer.
     */
    private boolean serialStopped;

    // The tracked control command (board, cell in it) has ended: it and its timeout count are
    // cleared, the cell-status listener moves its queue on, and then the result goes to the
    // hardware listener with the command's message id, so a command sent from there stays.
    void onCellOpened(int cabinetIndex, int cellIndex, boolean success) {
        // The board pair is turned into the global cell number first: the cell-status listener
        // below gets board coordinates, while the hardware listener gets the global number.
        int cell = getCellFromHardware(cabinetIndex, cellIndex);
        String messageId = HardwareControlService.getInstance().getCellControlMessage(cell,
                ControlCommandManager.getInstance().getCommandFor(cabinetIndex, cellIndex));
        ControlCommandManager.reset();
        this.openTimeoutTicks = 0;
        if (this.cellStatusListener != null) {
            this.cellStatusListener.onCellOpenFinish(cabinetIndex, cellIndex, success);
        }
        if (this.hardwareEventListener != null) {
            this.hardwareEventListener.onCommandResult(cell, success, messageId);
        }
    }

    public final void setHardwareEventListener(HardwareControlService.OnHardwareEventListener hardwareEventListener) {
        this.hardwareEventListener = hardwareEventListener;
        // Also kept in the field so that onStreamsReady can give it to a reader created by a later
        // open.
        if (this.reader != null) {
            this.reader.setHardwareListener(hardwareEventListener);
        }
    }

    private void scheduleInitTimeout() {
        // A new Timer each call; the timer is passed to the task together with this instance.
        final Timer timer = new Timer();
        timer.schedule(new UploadUrlBroadcastTask(this, timer), 6000L);
    }

    private void initDeviceManager(int mode) {
        // The three forwarders each get this instance and are attached before the device id is
        // read.
        this.deviceIdManager = new DeviceManager(this.context);
        if (deviceIdManager != null) {
            deviceIdManager.setMessageListener(new DeviceInfoForwarder(this));
            deviceIdManager.setEnableListener(new MachineLockListener(this));
            deviceIdManager.setRetryListener(new NetworkStatusForwarder(this));
            this.deviceId = this.deviceIdManager.getDeviceId();
            // The id reaches receiveDataListener only when the machine is unlocked and the id is
            // non-empty; the shipment and cabinet listeners get it when they are set.
            if (receiveDataListener != null && !machineLocked && !HexUtil.isNullOrEmpty(this.deviceId)) {
                receiveDataListener.onDeviceIDListener(this.deviceId);
            }
        }
        if (deviceIdManager != null) {
            // The lock state restored from preferences is passed on to DeviceManager.setEnabled.
            deviceIdManager.setEnabled(machineLocked);
        }
    }

    private void reopenSerial(int baudRate, int sendInterval) {
        // Stored first because onStreamsReady, which builds the writer, reads this field.
        this.sendInterval = sendInterval;
        new SerialPort().openAuto(baudRate, this.serialPortListener);
    }

    private void loadSavedParameters() {
        // Each setting defaults to its current RuntimeSettings value, so a missing key leaves that
        // setting unchanged.
        PreferenceHelper.init(this.context);
        this.machineLocked = PreferenceHelper.getBoolean("machine_lock_status", this.machineLocked);
        // The cabinet count is read before the parameter loop below, which is bounded by it.
        RuntimeSettings.setPageSize(PreferenceHelper.getInt("cabinet_num", RuntimeSettings.getPageSize()));
        String string = PreferenceHelper.getString("parameterCabinet");
        RuntimeSettings.setAttempts(PreferenceHelper.getInt("cabinet_max_polling_num", RuntimeSettings.getAttempts()));
        RuntimeSettings.setMaxConnections(PreferenceHelper.getInt("cabinet_max_cell_num", RuntimeSettings.getMaxConnections()));
        RuntimeSettings.setThreshold(PreferenceHelper.getInt("cabinet_humidity", RuntimeSettings.getThreshold()));
        RuntimeSettings.setRowCount(PreferenceHelper.getInt("conn_check_time", RuntimeSettings.getRowCount()));
        FileLogger.deleteTbLog();
        // A non-empty string holds a saved ParameterBean; an empty one means defaults are built
        // and stored instead.
        if (string.length() > 0) {
            try {
                this.parameterBean = (ParameterBean) deserializeParams(string);
                new StringBuilder("initData m_ParameterBean toString = ").append(this.parameterBean.toString());
                FileLogger.deleteTbLog();
                if (this.parameterBean != null && this.parameterBean.getData() != null) {
                    // Sends parameters for cabinets 0 up to the smaller of the saved list size and
                    // the cabinet count; for example 3 saved entries and a count of 2 send
                    // cabinets 0 and 1.
                    for (int i = 0; i < this.parameterBean.getData().size() && i < RuntimeSettings.getPageSize(); i++) {
                        sendCabinetParams(i);
                    }
                }
            } catch (ClassNotFoundException e) {
                // A saved string that cannot be read is cleared, so the next start takes the
                // default branch.
                PreferenceHelper.putString("parameterCabinet", "");
                e.printStackTrace();
            } catch (IOException e2) {
                PreferenceHelper.putString("parameterCabinet", "");
                e2.printStackTrace();
            }
        } else {
            this.parameterBean = new ParameterBean();
            List arrayList = new ArrayList<>();
            // One default entry per configured cabinet, with the same values that
            // sendCabinetParams falls back to when an index has no entry.
            for (int i2 = 0; i2 < RuntimeSettings.getPageSize(); i2++) {
                CabinetData cabinetData = new CabinetData();
                cabinetData.setTemperature(20);
                cabinetData.setDefogTime(0);
                cabinetData.setLigthLevel(3);
                cabinetData.setIdleCurrent(10);
                cabinetData.setWorkCurrent(60);
                cabinetData.setStallCurrent(250);
                arrayList.add(cabinetData);
            }
            this.parameterBean.setData(arrayList);
            try {
                // Stored at once so the next start reads these entries; no frames are sent for
                // them here.
                PreferenceHelper.putString("parameterCabinet", serializeParams(this.parameterBean));
            } catch (Exception e3) {
                PreferenceHelper.putString("parameterCabinet", "");
                e3.printStackTrace();
            }
        }
        // The machine counters are restored into FrameSender's static fields, each defaulting to
        // 0.
        int workTime = PreferenceHelper.getInt("machine_status_work_time", 0);
        int internetTime = PreferenceHelper.getInt("machine_status_internet", 0);
        int outInternetTime = PreferenceHelper.getInt("machine_status_out_internet", 0);
        int brokenNetTime = PreferenceHelper.getInt("machine_status_broken_net", 0);
        int reset4gTime = PreferenceHelper.getInt("machine_status_reset_4g", 0);
        int timesCount = PreferenceHelper.getInt("machine_status_tims", 0);
        int conn2gTimes = PreferenceHelper.getInt("machine_conn_2g_times", 0);
        FrameSender.setWorkTime(workTime);
        FrameSender.setInternetTime(internetTime);
        FrameSender.setOutInternetTime(outInternetTime);
        FrameSender.setBrokenNetTime(brokenNetTime);
        FrameSender.setReset4gTime(reset4gTime);
        // The start count is incremented and saved back at once, so a stored 4 becomes 5; each run
        // of this method counts as one start, the path-only initSerial included.
        FrameSender.setTimesCount(timesCount + 1);
        PreferenceHelper.putInt("machine_status_tims", FrameSender.getTimesCount());
        FrameSender.setConn2gTimes(conn2gTimes);
    }

    public int openCell(int cabinetIndex, int cellIndex, int direction, int speed, int retryCount) {
        // Returns 2 when an open is already in progress (the shared debug flag is set) or the
        // machine is locked; otherwise the frame is queued and 1 is returned.
        if (RuntimeSettings.isDebugEnabled() || this.machineLocked) {
            return 2;
        }
        // While cash or coin acceptance is on, both are switched off first for this cabinet index.
        if (RuntimeSettings.isUploadPending() || RuntimeSettings.isAutoRestart()) {
            stopCashCoin(cabinetIndex);
        }
        // Marks the open as in progress and records the cabinet in the sent count and the cell in
        // the fail count.
        RuntimeSettings.setDebugEnabled(true);
        RuntimeSettings.setSentCount(cabinetIndex);
        RuntimeSettings.setFailCount(cellIndex);
        // The timeout task starts before the frame is queued and is given the speed value.
        startCellTimer(speed);
        byte[] frame = new byte[16];
        frame[0] = -86;

        frame[1] = 0x55;
        frame[2] = -31;
        // Each argument is narrowed to one byte, keeping its low 8 bits: a cabinet index of 300
        // would be sent as 44.
        frame[3] = (byte) cabinetIndex;
        frame[4] = (byte) cellIndex;
        frame[5] = (byte) direction;
        frame[6] = (byte) speed;
        frame[7] = (byte) retryCount;
        frame[13] = ByteUtil.checksum(frame);

        frame[14] = -61;
        frame[15] = 60;
        sendBytes(frame);
        return 1;
    }

    private void startCellTimer(final int speed) {
        // Any earlier timer is cancelled first, so at most one open-cell timeout runs and its
        // count restarts at 0.
        cancelCellTimer();
        this.cellTimer = new Timer();
        this.cellTimerTask = new OpenCellTimeoutTask(this, speed);
        if (this.cellTimer != null) {
            // First tick after 200 ms, then one every 200 ms.
            this.cellTimer.schedule(this.cellTimerTask, 200L, 200L);
        }
    }

    final void cancelCellTimer() {
        // Both references are nulled after cancelling, so a second call only resets the count.
        if (this.cellTimerTask != null) {
            this.cellTimerTask.cancel();
            this.cellTimerTask = null;
        }
        if (this.cellTimer != null) {
            this.cellTimer.cancel();
            this.cellTimer = null;
        }
        this.cellTimerCount = 0;
    }

    final void cancelRotateTimer() {
        // The references are cancelled but not nulled; a cancelled Timer cannot schedule again, so
        // startRotateTimer always builds a new one.
        if (this.rotateTimerTask != null) {
            this.rotateTimerTask.cancel();
        }
        if (this.rotateTimer != null) {
            this.rotateTimer.cancel();
        }
        this.rotateCount = 0;
    }

    final void cancelSnackTimer() {
        // Resets the shared rotateCount, not a count of its own.
        if (this.snackTimerTask != null) {
            this.snackTimerTask.cancel();
        }
        if (this.snackTimer != null) {
            this.snackTimer.cancel();
        }
        this.rotateCount = 0;
    }

    private void startRotateTimer() {
        cancelRotateTimer();
        this.rotateTimer = new Timer();
        // The task gets this instance; it first runs after 500 ms and then every 500 ms.
        this.rotateTimerTask = new CabinetOpenTimeoutTask(this);
        if (this.rotateTimer != null) {
            this.rotateTimer.schedule(this.rotateTimerTask, 500L, 500L);
        }
    }

    private void startSnackTimer() {
        cancelSnackTimer();
        this.snackTimer = new Timer();
        // Same timing as the rotate timeout, with the snack task.
        this.snackTimerTask = new SnackOpenTimeoutTask(this);
        if (this.snackTimer != null) {
            this.snackTimer.schedule(this.snackTimerTask, 500L, 500L);
        }
    }

    public void forceRotateCell(int i, int i2, int i3) {
        // Uses the open-cell command byte but neither the debug flag nor a timeout timer; byte 8
        // is 1 here, and stopRotateCell sends the same frame with byte 8 = 2 and no byte 7 value.
        byte[] bArr = new byte[16];
        bArr[0] = -86;
        bArr[1] = 0x55;
        bArr[2] = -31;
        bArr[3] = (byte) i;
        bArr[4] = (byte) i2;
        bArr[7] = (byte) i3;
        bArr[8] = 1;
        bArr[13] = ByteUtil.checksum(bArr);
        bArr[14] = -61;
        bArr[15] = 60;
        sendBytes(bArr);
    }

    public void stopRotateCell(int i, int i2) {
        byte[] bArr = new byte[16];
        bArr[0] = -86;
        bArr[1] = 0x55;
        bArr[2] = -31;
        bArr[3] = (byte) i;
        bArr[4] = (byte) i2;
        bArr[8] = 2;
        bArr[13] = ByteUtil.checksum(bArr);
        bArr[14] = -61;
        bArr[15] = 60;
        sendBytes(bArr);
    }

    public int setCabinetTemp(int i, int i2) {
        // Index 4 or above returns -1; a temperature outside -128 to 127, which would not fit the
        // signed byte it is sent in, returns -2; a cabinet with no stored entry returns -3;
        // otherwise the index is returned.
        if (i >= 4) {
            return -1;
        }
        if (i2 > 127 || i2 < -128) {
            return -2;
        }
        if (hasCabinet(i)) {
            // A frame is sent and the parameters saved only when the value changes; an equal value
            // still returns the index.
            if (i2 != ((CabinetData) this.parameterBean.getData().get(i)).getTemperature()) {
                ((CabinetData) this.parameterBean.getData().get(i)).setTemperature(i2);
                sendCabinetParams(i);
            }
            return i;
        }
        return -3;
    }

    /**
     * No range check on the current: it is cut to one byte when sent, so 250 goes as 0xFA and 300
     * would go as 44.
     */
    public int setMotorIdleCurrent(int i, int i2) {
        if (i >= 4) {
            return -1;
        }
        if (hasCabinet(i)) {
            if (i2 != ((CabinetData) this.parameterBean.getData().get(i)).getIdleCurrent()) {
                ((CabinetData) this.parameterBean.getData().get(i)).setIdleCurrent(i2);
                sendCabinetParams(i);
            }
            return i;
        }
        return -3;
    }

    public int setMotorWorkCurrent(int i, int i2) {
        if (i >= 4) {
            return -1;
        }
        if (hasCabinet(i)) {
            if (i2 != ((CabinetData) this.parameterBean.getData().get(i)).getWorkCurrent()) {
                ((CabinetData) this.parameterBean.getData().get(i)).setWorkCurrent(i2);
                sendCabinetParams(i);
            }
            return i;
        }
        return -3;
    }

    public int setMotorStallCurrent(int i, int i2) {
        if (i >= 4) {
            return -1;
        }
        if (hasCabinet(i)) {
            if (i2 != ((CabinetData) this.parameterBean.getData().get(i)).getStallCurrent()) {
                ((CabinetData) this.parameterBean.getData().get(i)).setStallCurrent(i2);
                sendCabinetParams(i);
            }
            return i;
        }
        return -3;
    }

    public String getSdkVersion() {
        return "1.0.3";
    }

    /**
     * Defog is stored as 1 for on and 0 for off, and goes in byte 5 of the parameter frame.
     */
    public int cabinetDefog(int i) {
        if (i >= 4) {
            return -1;
        }
        if (hasCabinet(i)) {
            int defogTime = ((CabinetData) this.parameterBean.getData().get(i)).getDefogTime();
            if (defogTime != 1) {
                ((CabinetData) this.parameterBean.getData().get(i)).setDefogTime(1);
                sendCabinetParams(i);
            }
            return i;
        }
        return -3;
    }

    public int cabinetDefogClose(int i) {
        if (i >= 4) {
            return -1;
        }
        if (hasCabinet(i)) {
            int defogTime = ((CabinetData) this.parameterBean.getData().get(i)).getDefogTime();
            if (defogTime != 0) {
                ((CabinetData) this.parameterBean.getData().get(i)).setDefogTime(0);
                sendCabinetParams(i);
            }
            return i;
        }
        return -3;
    }

    /**
     * Working is stored as compressor status 0 and cabinetCompressorClose stores 1; the value goes
     * in byte 9 of the parameter frame.
     */
    public int cabinetCompressorWork(int i) {
        if (i >= 4) {
            return -1;
        }
        if (hasCabinet(i)) {
            int compressorStatus = ((CabinetData) this.parameterBean.getData().get(i)).getCompressorStatus();
            if (compressorStatus != 0) {
                ((CabinetData) this.parameterBean.getData().get(i)).setCompressorStatus(0);
                sendCabinetParams(i);
            }
            return i;
        }
        return -3;
    }

    public int cabinetCompressorClose(int i) {
        if (i >= 4) {
            return -1;
        }
        if (hasCabinet(i)) {
            int compressorStatus = ((CabinetData) this.parameterBean.getData().get(i)).getCompressorStatus();
            if (compressorStatus != 1) {
                ((CabinetData) this.parameterBean.getData().get(i)).setCompressorStatus(1);
                sendCabinetParams(i);
            }
            return i;
        }
        return -3;
    }

    /**
     * Levels 0 to 10 are accepted; the level goes in byte 6 of the parameter frame.
     */
    public int setLightLevel(int i, int i2) {
        if (i >= 4) {
            return -1;
        }
        if (i2 > 10 || i2 < 0) {
            return -2;
        }
        if (hasCabinet(i)) {
            if (i2 != ((CabinetData) this.parameterBean.getData().get(i)).getLigthLevel()) {
                ((CabinetData) this.parameterBean.getData().get(i)).setLigthLevel(i2);
                sendCabinetParams(i);
            }
            return i;
        }
        return -3;
    }

    public int setAllCabinetParameter(int i, int i2, int i3) {
        // Temperature must fit a signed byte, light must be 0 to 10 and defog 0 or 1, or -2 is
        // returned.
        if (i3 > 10 || i3 < 0 || i > 127 || i < -128) {
            return -2;
        }
        if (i2 != 1 && i2 != 0) {
            return -2;
        }
        // Stored parameters are updated only when at least four cabinet entries exist; the frame
        // below is sent either way.
        if (hasCabinet(3)) {
            try {
                for (CabinetData next : (List<CabinetData>) this.parameterBean.getData()) {
                    next.setTemperature(i);
                    next.setDefogTime(i2);
                    next.setLigthLevel(i3);
                }
                PreferenceHelper.putString("parameterCabinet", serializeParams(this.parameterBean));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // One frame for all cabinets: the cabinet byte is -1 (0xFF) and only temperature, defog
        // and light are set, so currents, threshold and compressor are not part of it. The method
        // always returns 0.
        byte[] c = newFrame();
        c[2] = -30;
        c[3] = -1;
        c[4] = (byte) i;
        c[5] = (byte) i2;
        c[6] = (byte) i3;
        c[13] = ByteUtil.checksum(c);
        sendBytes(c);
        return 0;
    }

    public void receiveCash(int i) {
        // Cash actions 1 to 5 go in byte 4 of the cash frame; receive, reject and temporary
        // storage leave both acceptance flags as they are.
        sendCashCommand(i, (byte) 1);
    }

    public void rejectCash(int i) {
        sendCashCommand(i, (byte) 2);
    }

    public void tempStorageCash(int i) {
        sendCashCommand(i, (byte) 3);
    }

    public void forbidCash(int i) {
        // The upload-pending flag tracks cash acceptance: startCash and startCashCoin set it,
        // forbidCash and stopCashCoin clear it, and openCell checks it.
        RuntimeSettings.setUploadPending(false);
        sendCashCommand(i, (byte) 4);
    }

    public void startCash(int i) {
        RuntimeSettings.setUploadPending(true);
        sendCashCommand(i, (byte) 5);
        flushReader();
    }

    public boolean hasCashMachine() {
        return RuntimeSettings.isReady();
    }

    private void flushReader() {
        if (this.reader != null) {
            this.reader.resetCellState();
        }
    }

    public void forbidCoin(int i) {
        // The auto-restart flag tracks coin acceptance the same way and is also what
        // sendCashCommand copies into byte 5.
        RuntimeSettings.setAutoRestart(false);
        sendCoinCommand(i, (byte) 0);
        flushReader();
    }

    public void startCoin(int i) {
        RuntimeSettings.setAutoRestart(true);
        sendCoinCommand(i, (byte) 1);
        flushReader();
    }

    public void startCashCoin(int i) {
        RuntimeSettings.setAutoRestart(true);
        RuntimeSettings.setUploadPending(true);
        byte[] c = newFrame();
        c[2] = -29;
        c[3] = (byte) i;
        // Cash action 5 and coin state 1 in one frame; stopCashCoin sends action 4 with coin state
        // 0 and, unlike this method, does not reset the reader state.
        c[4] = 5;
        c[5] = 1;
        c[13] = ByteUtil.checksum(c);
        sendBytes(c);
        flushReader();
    }

    public void stopCashCoin(int i) {
        RuntimeSettings.setAutoRestart(false);
        RuntimeSettings.setUploadPending(false);
        byte[] c = newFrame();
        c[2] = -29;
        c[3] = (byte) i;
        c[4] = 4;
        c[5] = 0;
        c[13] = ByteUtil.checksum(c);
        sendBytes(c);
    }

    public void changeCoin(int i, int i2) {
        // Zero or negative counts are ignored; the count is cut to one byte, so 300 would go as
        // 44.
        if (i2 <= 0) {
            return;
        }
        byte[] c = newFrame();
        c[2] = -29;
        c[3] = (byte) i;
        c[5] = 1;
        c[6] = (byte) i2;
        c[13] = ByteUtil.checksum(c);
        sendBytes(c);
    }

    private void sendCashCommand(int i, byte b) {
        byte[] c = newFrame();
        c[2] = -29;
        c[3] = (byte) i;
        c[4] = b;
        // Byte 5 repeats the current coin state, so a cash command neither switches coin
        // acceptance on nor off.
        c[5] = (byte) (RuntimeSettings.isAutoRestart() ? 1 : 0);
        c[13] = ByteUtil.checksum(c);
        sendBytes(c);
    }

    private void sendCoinCommand(int i, byte b) {
        byte[] c = newFrame();
        c[2] = -29;
        c[3] = (byte) i;
        // Byte 4 stays 0, so no cash action rides along with a coin command.
        c[5] = b;
        c[13] = ByteUtil.checksum(c);
        sendBytes(c);
    }

    // 16-byte frame with the 0xAA 0x55 header and the 0xC3 0x3C trailer already set
    private static byte[] newFrame() {
        byte[] frame = new byte[16];
        frame[0] = -86;
        frame[1] = 0x55;
        frame[14] = -61;
        frame[15] = 60;
        return frame;
    }

    public void shutdownMachine(int i) {
        // Negative values are ignored. Every -32 frame carries the column count, the selected
        // channel and the stored check time in bytes 4, 5 and 8.
        if (i < 0) {
            return;
        }
        byte[] bArr = new byte[16];
        bArr[0] = -86;
        bArr[1] = 0x55;
        bArr[2] = -32;
        bArr[4] = (byte) RuntimeSettings.getColumnCount();
        bArr[5] = (byte) RuntimeSettings.getSelectedChannel();
        bArr[6] = 1;
        bArr[7] = (byte) i;
        bArr[8] = (byte) RuntimeSettings.getRowCount();
        bArr[13] = ByteUtil.checksum(bArr);
        bArr[14] = -61;
        bArr[15] = 60;
        sendBytes(bArr);
        // With 0, 125 is also written to the watchdog through restartAndroidCommand.
        if (i == 0) {
            restartAndroidCommand();
        }
    }

    public void setConnCheckTime(int i) {
        // The check time must fit one unsigned byte, 0 to 255; it is kept in RuntimeSettings' row
        // count, which every -32 frame sends in byte 8, and saved under conn_check_time for the
        // next start.
        if (i < 0 || i > 255) {
            return;
        }
        RuntimeSettings.setRowCount(i);
        PreferenceHelper.putInt("conn_check_time", i);
        byte[] bArr = new byte[16];
        bArr[0] = -86;
        bArr[1] = 0x55;
        bArr[2] = -32;
        bArr[4] = (byte) RuntimeSettings.getColumnCount();
        bArr[5] = (byte) RuntimeSettings.getSelectedChannel();
        bArr[8] = (byte) i;
        bArr[13] = ByteUtil.checksum(bArr);
        bArr[14] = -61;
        bArr[15] = 60;
        sendBytes(bArr);
        // DeviceManager is given the same value.
        if (deviceIdManager != null) {
            deviceIdManager.setNoCommRebootTime(i);
        }
    }

    public boolean setSerialEnable(boolean flag) {
        // The flag is held in RuntimeSettings and passed on to DeviceManager; the method always
        // returns true.
        RuntimeSettings.setNetworkAvailable(flag);
        if (deviceIdManager != null) {
            deviceIdManager.setNoCommFlag(flag);
        }
        return true;
    }

    public boolean getEnableSerial() {
        return RuntimeSettings.isNetworkAvailable();
    }

    public void reset4G_Module() {
        // The reset count is incremented and saved before the frame goes out, so it counts
        // requests rather than confirmed resets.
        FrameSender.setReset4gTime(FrameSender.getReset4gTime() + 1);
        PreferenceHelper.putInt("machine_status_reset_4g", FrameSender.getReset4gTime());
        byte[] bArr = new byte[16];
        bArr[0] = -86;
        bArr[1] = 0x55;
        bArr[2] = -32;
        bArr[4] = (byte) RuntimeSettings.getColumnCount();
        bArr[5] = (byte) RuntimeSettings.getSelectedChannel();
        bArr[8] = (byte) RuntimeSettings.getRowCount();
        // Byte 9 is 1 here; clear4GModelData sends the same frame with 2.
        bArr[9] = 1;
        bArr[13] = ByteUtil.checksum(bArr);
        bArr[14] = -61;
        bArr[15] = 60;
        sendBytes(bArr);
        // Then 100 is written to the watchdog, unless 100 was the last value written.
        restart4GCommand();
    }

    private void sendCabinetParams(int i) {
        // Fallbacks for an index with no entry; they match the defaults loadSavedParameters
        // creates.
        int temperature = 20;
        int ligthLevel = 3;
        int defogTime = 0;
        int idleCurrent = 10;
        int workCurrent = 60;
        int stallCurrent = 250;
        int compressorStatus = 0;
        if (hasCabinet(i)) {
            temperature = ((CabinetData) this.parameterBean.getData().get(i)).getTemperature();
            ligthLevel = ((CabinetData) this.parameterBean.getData().get(i)).getLigthLevel();
            defogTime = ((CabinetData) this.parameterBean.getData().get(i)).getDefogTime();
            idleCurrent = ((CabinetData) this.parameterBean.getData().get(i)).getIdleCurrent();
            workCurrent = ((CabinetData) this.parameterBean.getData().get(i)).getWorkCurrent();
            stallCurrent = ((CabinetData) this.parameterBean.getData().get(i)).getStallCurrent();
            compressorStatus = ((CabinetData) this.parameterBean.getData().get(i)).getCompressorStatus();
        }
        byte[] bArr = new byte[16];
        bArr[0] = -86;
        bArr[1] = 0x55;
        bArr[2] = -30;
        bArr[3] = (byte) i;

        bArr[4] = (byte) temperature;
        bArr[5] = (byte) defogTime;
        bArr[6] = (byte) ligthLevel;
        // The threshold is one setting for all cabinets, so every cabinet's frame carries the same
        // value.
        bArr[8] = (byte) RuntimeSettings.getThreshold();
        bArr[9] = (byte) compressorStatus;
        bArr[10] = (byte) idleCurrent;
        bArr[11] = (byte) workCurrent;
        // Each current is cut to one byte: the default stall current 250 goes as 0xFA.
        bArr[12] = (byte) stallCurrent;
        bArr[13] = ByteUtil.checksum(bArr);
        bArr[14] = -61;
        bArr[15] = 60;
        sendBytes(bArr);
        // For an index with no entry the frame is sent with fallbacks, but nothing is stored.
        if (this.parameterBean == null || i >= this.parameterBean.getData().size()) {
            return;
        }
        ((CabinetData) this.parameterBean.getData().get(i)).setTemperature(temperature);
        ((CabinetData) this.parameterBean.getData().get(i)).setDefogTime(defogTime);
        ((CabinetData) this.parameterBean.getData().get(i)).setLigthLevel(ligthLevel);
        ((CabinetData) this.parameterBean.getData().get(i)).setCompressorStatus(compressorStatus);
        ((CabinetData) this.parameterBean.getData().get(i)).setIdleCurrent(idleCurrent);
        ((CabinetData) this.parameterBean.getData().get(i)).setWorkCurrent(workCurrent);
        ((CabinetData) this.parameterBean.getData().get(i)).setStallCurrent(stallCurrent);
        // Saved after every send so the stored parameters follow what was last sent; a failed save
        // is only printed.
        try {
            PreferenceHelper.putString("parameterCabinet", serializeParams(this.parameterBean));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setCabinetNum(int num) {
        // Zero, negative or unchanged counts are ignored. The stored parameter list is not
        // resized, so for an index past its end the setters return -3 and sendCabinetParams sends
        // fallbacks.
        if (num <= 0 || num == RuntimeSettings.getPageSize()) {
            return;
        }
        RuntimeSettings.setPageSize(num);
        PreferenceHelper.putInt("cabinet_num", num);
    }

    public void setCabinetPollingNum(int num) {
        // Same rule as setCabinetNum: zero, negative or unchanged values are ignored, others are
        // stored and saved.
        if (num <= 0 || num == RuntimeSettings.getAttempts()) {
            return;
        }
        RuntimeSettings.setAttempts(num);
        PreferenceHelper.putInt("cabinet_max_polling_num", num);
    }

    public void inquireCabinetStatus(int i) {
        // The index is only range-checked; sendStatus is called without it, and nothing happens
        // before a writer exists.
        if (this.writer == null || i >= 4) {
            return;
        }
        this.writer.sendStatus();
    }

    private void sendBytes(byte[] bArr) {
        // The one gate for every frame built here: a missing writer, a null frame or a locked
        // machine drops the frame without notice.
        if (this.writer == null || bArr == null || this.machineLocked) {
            return;
        }
        this.writer.enqueue(bArr);
    }

    private boolean hasCabinet(int i) {
        // True when the index is below the size of the stored list, which must exist.
        return (this.parameterBean == null || this.parameterBean.getData() == null || this.parameterBean.getData().size() <= i) ? false : true;
    }

    private static String serializeParams(Object obj) throws IOException {
        // Java serialization to bytes, then each byte to one char through ISO-8859-1, which maps
        // all 256 byte values, then URL-encoding so the result is a plain preference string.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(obj);
        String encode = URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8");
        objectOutputStream.close();
        byteArrayOutputStream.close();
        return encode;
    }

    private static Object deserializeParams(String str) throws IOException, ClassNotFoundException {
        // Undoes serializeParams in reverse order; both must use the same two charsets or the
        // bytes do not round-trip.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(URLDecoder.decode(str, "UTF-8").getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        Object readObject = objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();
        return readObject;
    }

    /**
     * These counters live in FrameSender's static fields and are restored from preferences at
     * load.
     */
    public int getMachineWorkTime() {
        return FrameSender.getWorkTime();
    }

    public int getInternetTime() {
        return FrameSender.getInternetTime();
    }

    public int getOutInternetTime() {
        return FrameSender.getOutInternetTime();
    }

    public int getBrokenNetTimes() {
        return FrameSender.getBrokenNetTime();
    }

    public int getMachineStartTimes() {
        return FrameSender.getTimesCount();
    }

    public void clearWorkTime() {
        // Each clear resets the FrameSender counter and saves 0 under the key loadSavedParameters
        // reads.
        FrameSender.setWorkTime(0);
        PreferenceHelper.putInt("machine_status_work_time", 0);
    }

    public void clearInternetTime() {
        FrameSender.setInternetTime(0);
        PreferenceHelper.putInt("machine_status_internet", 0);
    }

    public void clearOutInternetTime() {
        FrameSender.setOutInternetTime(0);
        PreferenceHelper.putInt("machine_status_out_internet", 0);
    }

    public void clearBrokenNetTimes() {
        FrameSender.setBrokenNetTime(0);
        PreferenceHelper.putInt("machine_status_broken_net", 0);
    }

    public void clearReset4GModelTimes() {
        FrameSender.setReset4gTime(0);
        PreferenceHelper.putInt("machine_status_reset_4g", 0);
    }

    public void clearStartTimes() {
        FrameSender.setTimesCount(0);
        PreferenceHelper.putInt("machine_status_tims", 0);
    }

    public void resetMachineStatusData() {
        // Clears the counters above and also sends the 4G data clear frame; the 2G connection
        // count is not cleared here.
        clearWorkTime();
        clearBrokenNetTimes();
        clearInternetTime();
        clearOutInternetTime();
        clearReset4GModelTimes();
        clear4GModelData();
        clearStartTimes();
    }

    public void clear4GModelData() {
        byte[] bArr = new byte[16];
        bArr[0] = -86;
        bArr[1] = 0x55;
        bArr[2] = -32;
        bArr[4] = (byte) RuntimeSettings.getColumnCount();
        bArr[5] = (byte) RuntimeSettings.getSelectedChannel();
        bArr[8] = (byte) RuntimeSettings.getRowCount();
        bArr[9] = 2;
        bArr[13] = ByteUtil.checksum(bArr);
        bArr[14] = -61;
        bArr[15] = 60;
        sendBytes(bArr);
    }

    public int openCabinetCell(int i, int i2) {
        // Cell count 0 and light value 0.
        return openCabinetCell(i, i2, 0, 0);
    }

    public int openCabinetCell(int i, int i2, int i3, int i4) {
        // Starts only when no open is in progress: sets the shared flag, records cabinet and cell
        // as openCell does, and returns 0. While the flag stays set, later calls return 1.
        if (!RuntimeSettings.isDebugEnabled()) {
            RuntimeSettings.setDebugEnabled(true);
            RuntimeSettings.setSentCount(i);
            RuntimeSettings.setFailCount(i2);
            startRotateTimer();
            byte[] bArr = newFrame();
            bArr[2] = -48;
            bArr[3] = (byte) i;
            bArr[4] = (byte) i2;
            // Byte 6 = 1 makes this an open; setCabinetLight sends the same command without it.
            bArr[6] = 1;
            // Cell count clamped to 0 to 8.
            bArr[7] = (byte) clampCellCount(i3);
            bArr[10] = (byte) i4;
            bArr[13] = ByteUtil.checksum(bArr);
            sendBytes(bArr);
            return 0;
        }
        return 1;
    }

    public int openCabinetBathCell(int i, List list) {
        // Refused with 1 while an earlier batch still has cells, or when the list is null or
        // empty; otherwise the list is appended, the first cell opened and 0 returned.
        if (hasBathCells()) {
            return 1;
        }
        if (list == null || list.size() <= 0) {
            return 1;
        }
        // For example a list [3, 5, 7] opens 3 now; each open result callback then opens 5 and
        // then 7, all on the same cabinet.
        bathCellQueue.addAll(list);
        this.bathCellIndex = i;
        openCabinetBathCell(i);
        return 0;
    }

    public int openLiftCell(int i, int i2, int i3, int i4, int i5) {
        // Runs only while RuntimeSettings' sound flag is set and clears it below, so a second call
        // returns 1 until that flag is set again.
        if (!RuntimeSettings.isSoundEnabled()) {
            return 1;
        }
        FileLogger.deleteTbLog();
        // Logs the shipment and sends the open with byte 6 = 50 before the lift move.
        openCellWithLog(i, i2);
        sendLiftMove(i, i3, i4, i5);
        RuntimeSettings.setSoundEnabled(false);
        RuntimeSettings.setLightEnabled(true);
        return 0;
    }

    public int sendRecord(ShipmentPlan sellRecord) {
        if (this.reader != null) {
            // -1 when no reader exists yet.
            return this.reader.sendRecord(sellRecord);
        }
        return -1;
    }

    public static void saveCabinetConfig(int i, int i2, int i3) {
        // Kept in RuntimeSettings only; nothing is saved to preferences.
        RuntimeSettings.setSlotCount(i);
        RuntimeSettings.setSlotWidth(i2);
        RuntimeSettings.setSlotHeight(i3);
    }

    private void openCellWithLog(int i, int i2) {
        if (this.reader != null) {
            FileLogger.deleteTbLog();
            // The current time in milliseconds, as text, is the shipment id given to the reader.
            this.reader.sendShipment(String.valueOf(System.currentTimeMillis()), i, i2);
        }
        FileLogger.deleteTbLog();
        sendOpenCellCommand(i, i2, 50);
    }

    public final void openLiftCells(int i, int i2, int i3, int i4, int i5, int i6) {
        // The last argument goes in byte 6 of the open frame, where openCellWithLog uses 50.
        sendOpenCellCommand(i, i2, i6);
        sendLiftMove(i, i3, i4, i5);
    }

    public final void openLiftCellWithTime(int module, int direction, int column, int downTime, int riseTime, int liftTime) {
        openLiftCells(module, direction, column, downTime, riseTime, liftTime);
    }

    private void sendOpenCellCommand(int i, int i2, int i3) {
        byte[] bArr = newFrame();
        bArr[2] = -31;
        bArr[3] = (byte) i;
        bArr[4] = (byte) i2;
        bArr[6] = (byte) i3;
        bArr[13] = ByteUtil.checksum(bArr);
        sendBytes(bArr);
    }

    private void sendLiftMove(int i, int i2, int i3, int i4) {
        sendLiftCommand(i, i2, i3, i4, (byte) 1);
    }

    public void setLiftTransfer(int i, int i2, int i3, int i4) {
        sendLiftCommand(i, i2, i3, i4, (byte) 2);
    }

    public void openCabinetDoor(int i) {
        sendLiftCommand(i, 0, 0, 0, (byte) 3);
    }

    public void closeCabinetDoor(int i) {
        sendLiftCommand(i, 0, 0, 0, (byte) 4);
    }

    private void sendLiftCommand(int i, int i2, int i3, int i4, byte b) {
        byte[] bArr = newFrame();
        bArr[2] = -95;
        // Each of the three values goes as two bytes, high then low: 1000 gives 3 and 232. Values
        // above 65535 lose their upper bits.
        bArr[3] = (byte) (i2 >> 8);
        bArr[4] = (byte) (i2 % 256);
        bArr[5] = (byte) (i3 >> 8);
        bArr[6] = (byte) (i3 % 256);
        bArr[7] = (byte) (i4 >> 8);
        bArr[8] = (byte) (i4 % 256);
        // Action byte as the callers pass it: 1 from sendLiftMove, 2 from setLiftTransfer, 3 from
        // openCabinetDoor, 4 from closeCabinetDoor; the module index goes in byte 11.
        bArr[9] = b;
        bArr[11] = (byte) i;
        bArr[13] = ByteUtil.checksum(bArr);
        sendBytes(bArr);
    }

    final void openCabinetBathCell(int i) {
        try {
            // The head is removed only when the open was started; if another open was in progress
            // it stays and is tried again on the next result callback. Errors are caught and
            // printed, so none reach the caller.
            if (openCabinetCell(i, ((Integer) bathCellQueue.get(0)).intValue()) == 0) {
                bathCellQueue.remove(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean hasBathCells() {
        return bathCellQueue != null && bathCellQueue.size() > 0;
    }

    public void setCabinetHumidity(int i, int i2) {
        // Zero, negative or unchanged values are ignored. The threshold is global: the index only
        // chooses which cabinet's frame carries it now, and other cabinets send it with their next
        // parameter frame.
        if (i2 <= 0 || RuntimeSettings.getThreshold() == i2) {
            return;
        }
        RuntimeSettings.setThreshold(i2);
        PreferenceHelper.putInt("cabinet_humidity", i2);
        sendCabinetParams(i);
    }

    public void setCabinetLight(int i, int i2, int i3, int i4) {
        // No byte 6, so unlike openCabinetCell this neither marks an open nor starts a timer.
        byte[] bArr = newFrame();
        bArr[2] = -48;
        bArr[3] = (byte) i;
        bArr[4] = (byte) i2;
        bArr[7] = (byte) clampCellCount(i3);
        bArr[10] = (byte) i4;
        bArr[13] = ByteUtil.checksum(bArr);
        sendBytes(bArr);
    }

    public void setCabinetAllLight(int i, int i2, int i3) {
        byte[] bArr = newFrame();
        bArr[2] = -48;
        bArr[3] = (byte) i;
        bArr[7] = (byte) clampCellCount(i2);
        // Byte 8 is 2 and no cell byte is set; setCabinetLightBox uses byte 8 = 1 with its value
        // in byte 9.
        bArr[8] = 2;
        bArr[10] = (byte) i3;
        bArr[13] = ByteUtil.checksum(bArr);
        sendBytes(bArr);
    }

    public void setCabinetLightBox(int i, int i2) {
        byte[] bArr = newFrame();
        bArr[2] = -48;
        bArr[3] = (byte) i;
        bArr[8] = 1;
        bArr[9] = (byte) i2;
        bArr[13] = ByteUtil.checksum(bArr);
        sendBytes(bArr);
    }

    public void openCabinetLightBox(int cabinetIndex) {
        sendLightBoxCommand(cabinetIndex, 1);
    }

    public void closeCabinetLightBox(int cabinetIndex) {
        sendLightBoxCommand(cabinetIndex, 0);
    }

    private void sendLightBoxCommand(int cabinetIndex, int lightBoxValue) {
        byte[] commandBuffer = newFrame();
        commandBuffer[2] = -48;
        commandBuffer[3] = (byte) cabinetIndex;
        // Byte 8 is 1 to open and 0 to close; setCabinetLightBox also sends 1 here but adds its
        // value in byte 9.
        commandBuffer[8] = (byte) lightBoxValue;
        commandBuffer[13] = ByteUtil.checksum(commandBuffer);
        sendBytes(commandBuffer);
    }

    private static int clampCellCount(int requestedCells) {
        // Keeps the count within 0 to 8: 12 gives 8 and -3 gives 0.
        int maxCells = requestedCells;
        if (requestedCells > 8) {
            maxCells = 8;
        }
        return maxCells < 0 ? 0 : maxCells;
    }

    public void connectNormalCommand() {
        // Each of these calls writes one fixed value to the watchdog device through
        // sendStartupCommand.
        sendStartupCommand(500);
    }

    public void updateSystemCommand() {
        sendStartupCommand(250);
    }

    public void restartAndroidCommand() {
        sendStartupCommand(125);
    }

    public void restart4GCommand() {
        sendStartupCommand(100);
    }

    public void closeWaveformOutput() {
        sendStartupCommand(0);
    }

    public void setExecptionOutputWavnform(boolean enable) {
        // Switches CrashHandler's crash handling on or off.
        CrashHandler controller = CrashHandler.getInstance();
        if (controller != null) {
            controller.setHandlingCrash(enable);
        }
    }

    // Writes the value to the watchdog device; returns false if the device is missing or the write fails
    static boolean writeWatchdog(int startupCommand) {
        File watchdogFile = new File("/dev/tb_wdg");
        if (!watchdogFile.exists()) {
            return false;
        }
        FileOutputStream outputStream = null;
        boolean success = false;
        try {
            outputStream = new FileOutputStream(watchdogFile);
            // The value is written as decimal text, so 125 becomes the three characters 1, 2 and
            // 5.
            outputStream.write(String.valueOf(startupCommand).getBytes());
            outputStream.flush();
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
        }
        return success;
    }

    private void sendStartupCommand(final int startupCommand) {
        // A value equal to the last one is skipped, so repeated calls write once; the last value
        // is updated before the write, so a failed write is not retried with the same value.
        if (lastStartupCommand == startupCommand) {
            return;
        }
        lastStartupCommand = startupCommand;
        // The file write runs on a new thread each time, so the caller never waits on the device.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                SerialOperation.writeWatchdog(startupCommand);
            }
        }).start();
    }

    public int openEntireCell(int i) {
        // Cabinet-wide command -78 with cell 0 and value byte 0xFF; open goes in byte 6, and
        // cleanse, light and heat in bytes 8, 9 and 10, with 2 passed by the open calls and 1 by
        // the close calls.
        return sendEntireCommand(i, (byte) 1, -1, (byte) 0, (byte) 0, (byte) 0);
    }

    private static int saveMaxCellNum(int num) {
        // Saved only when it changes; the method always returns 0.
        if (num != RuntimeSettings.getMaxConnections()) {
            RuntimeSettings.setMaxConnections(num);
            PreferenceHelper.putInt("cabinet_max_cell_num", num);
        }
        return 0;
    }

    public int openEntireCleanse(int i) {
        return sendEntireCommand(i, (byte) 0, -1, (byte) 2, (byte) 0, (byte) 0);
    }

    public int openEntireLight(int i) {
        return sendEntireCommand(i, (byte) 0, -1, (byte) 0, (byte) 2, (byte) 0);
    }

    public int openEntireHeat(int i) {
        return sendEntireCommand(i, (byte) 0, -1, (byte) 0, (byte) 0, (byte) 2);
    }

    public int closeEntireCleanse(int i) {
        return sendEntireCommand(i, (byte) 0, -1, (byte) 1, (byte) 0, (byte) 0);
    }

    public int closeEntireLight(int i) {
        return sendEntireCommand(i, (byte) 0, -1, (byte) 0, (byte) 1, (byte) 0);
    }

    public int closeEntireHeat(int i) {
        return sendEntireCommand(i, (byte) 0, -1, (byte) 0, (byte) 0, (byte) 1);
    }

    private int sendEntireCommand(int i, byte b, int i2, byte b2, byte b3, byte b4) {
        return sendRawCommand((byte) -78, i, 0, b, -1, b2, b3, b4);
    }

    public int openSnackCell(int cabinetIndex, int cellIndex) {
        // The lock is checked before the shared flag is set, so a locked machine returns 100
        // without blocking later opens; an open already in progress returns 2.
        if (!RuntimeSettings.isDebugEnabled()) {
            if (this.machineLocked) {
                return 100;
            }
            RuntimeSettings.setDebugEnabled(true);
            RuntimeSettings.setSentCount(cabinetIndex);
            RuntimeSettings.setFailCount(cellIndex);
            startSnackTimer();
            return sendCellCommand(cabinetIndex, cellIndex, (byte) 1, -1, (byte) 0, (byte) 0, (byte) 0);
        }
        return 2;
    }

    public int openCellCleanse(int cabinetIndex, int cellIndex) {
        return sendCellCommand(cabinetIndex, cellIndex, (byte) 0, -1, (byte) 2, (byte) 0, (byte) 0);
    }

    public int openCellLight(int cabinetIndex, int cellIndex) {
        return sendCellCommand(cabinetIndex, cellIndex, (byte) 0, -1, (byte) 0, (byte) 2, (byte) 0);
    }

    public int openCellHeat(int cabinetIndex, int cellIndex) {
        return sendCellCommand(cabinetIndex, cellIndex, (byte) 0, -1, (byte) 0, (byte) 0, (byte) 2);
    }

    public int setCellTemp(int cabinetIndex, int cellIndex, int target) {
        // Targets under 25 are refused with 2; the target goes in the value byte, with the heat
        // byte at 2.
        if (target >= 25) {
            return sendCellCommand(cabinetIndex, cellIndex, (byte) 0, target, (byte) 0, (byte) 0, (byte) 2);
        }
        return 2;
    }

    public int closeCellCleanse(int cabinetIndex, int cellIndex) {
        return sendCellCommand(cabinetIndex, cellIndex, (byte) 0, -1, (byte) 1, (byte) 0, (byte) 0);
    }

    public int closeCellLight(int cabinetIndex, int cellIndex) {
        return sendCellCommand(cabinetIndex, cellIndex, (byte) 0, -1, (byte) 0, (byte) 1, (byte) 0);
    }

    public int closeCellHeat(int cabinetIndex, int cellIndex) {
        return sendCellCommand(cabinetIndex, cellIndex, (byte) 0, -1, (byte) 0, (byte) 0, (byte) 1);
    }

    private int sendCellCommand(int i, int i2, byte b, int i3, byte b2, byte b3, byte b4) {
        return sendRawCommand((byte) -79, i, i2, b, i3, b2, b3, b4);
    }

    private int sendRawCommand(byte cmd, int cabinetIndex, int cellIndex, byte mode, int value, byte extra1, byte extra2, byte extra3) {
        // A locked machine returns 100 before any frame is built; otherwise 0 after the frame is
        // handed to sendBytes. Bytes 5, 11 and 12 stay 0.
        if (this.machineLocked) {
            return 100;
        }

        byte[] frame = newFrame();
        frame[2] = cmd;
        frame[3] = (byte) cabinetIndex;
        frame[4] = (byte) cellIndex;
        frame[6] = mode;
        frame[7] = (byte) value;
        frame[8] = extra1;
        frame[9] = extra2;
        frame[10] = extra3;
        frame[13] = ByteUtil.checksum(frame);
        sendBytes(frame);
        return 0;
    }

    public int getRest4GModelTimes() {
        return FrameSender.getReset4gTime();
    }

    public void setOnFactoryListener(int type, OnFactoryMonitorListener listener) {
        // Only type -94 sets the listener; any other type leaves the current one in place.
        if (-94 == type) {
            this.factoryMonitorListener = listener;
        }
    }

    public void setNetworkStatusListener(NetworkStatusListener listener) {
        this.networkStatusListener = listener;
    }

    public void setOnBanknoteMachineListener(BanknoteMachineListener listener) {
        this.banknoteListener = listener;
    }

    public void setOnDeviceLocationListener(DeviceLocationListener listener) {
        this.locationListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setLiftingStatusListener(OnShipmentStatusListener listener) {
        // Set on the current reader and kept for readers created by later opens; when the device
        // id is known it goes to the new listener at once.
        if (this.reader != null) {
            this.reader.setShipmentListener(listener);
        }
        this.shipmentListener = listener;
        if (listener != null && !HexUtil.isNullOrEmpty(this.deviceId)) {
            listener.onDeviceIdListener(this.deviceId);
        }
    }

    // unused
    private void forwardLiftStatusListener(LiftStatusListener liftStatusListener) {
        if (this.reader != null) {
            this.reader.setSerialListener(liftStatusListener);
        }
    }

    public void setOnAywCabinetListener(OnAywCabinetListener onAywCabinetListener) {
        // Same pattern as setLiftingStatusListener: current reader, stored field, then the device
        // id if known.
        if (this.reader != null) {
            this.reader.setAwCabinetListener(onAywCabinetListener);
        }
        this.aywCabinetListener = onAywCabinetListener;
        if (onAywCabinetListener != null && !HexUtil.isNullOrEmpty(this.deviceId)) {
            onAywCabinetListener.onDeviceIdListener(this.deviceId);
        }
    }

    /**
     * Status frames go to receiveDataListener unless locked; the lock silences this and the other
     * receiveDataListener callbacks, but not the cash, coin and swipe ones below.
     */
    @Override
    public final void onCellStatusUpdate(int i, Map map, int i2) {
        if (this.receiveDataListener != null && !this.machineLocked) {
            this.receiveDataListener.onParseCabinetData(i, map, i2);
        }
    }

    @Override
    public final void onTextReceived(String str) {
        // Any text counts as received data, even while locked.
        this.dataReceived = true;
        new StringBuilder("onParseData strJson = ").append(str).append(" --- m_bLock = ").append(this.machineLocked);
        FileLogger.deleteTbLog();
        if (this.receiveDataListener != null && !this.machineLocked) {
            this.receiveDataListener.onReceiveData(str);
        }
    }

    @Override
    public final void onRawFrame(byte[] bArr) {
        FileLogger.deleteTbLog();
        this.dataReceived = true;
        if (this.factoryMonitorListener != null && !this.machineLocked) {
            this.factoryMonitorListener.onReceiveBuffer(bArr);
        }
        // Zeroed on every received buffer, with or without a factory listener and even while
        // locked, so only an unbroken run of 20 sends raises error 19.
        this.noResponseCount = 0;
        if (this.reader == null) {
            return;
        }
        // A buffer after error 19 reports code 0 to the parser, and sends are counted again.
        if (19 == this.statusCode) {
            SerialFrameParser serialFrameParser = this.reader;
            serialFrameParser.reportError(0, 0, 0);
            this.statusCode = 0;
        }
    }

    @Override
    public final void onCellSelected(int i, int i2) {
        if (this.receiveDataListener != null && !this.machineLocked) {
            this.receiveDataListener.onOpenningCellListener(i, i2);
        }
    }

    // Action 2 or error 4 after the start ends the open: the board reports the cell as opened.
    @Override
    public final void onCellOpened(int i, int i2, int i3) {
        if (this.receiveDataListener != null && !this.machineLocked) {
            this.receiveDataListener.onOpenCellSuccessListener(i, i2, i3);
        }
        // A success moves a batch on to its next cell.
        if (hasBathCells()) {
            openCabinetBathCell(this.bathCellIndex);
        }
    }

    // Error 10 after the start: the cell did not open.
    @Override
    public final void onCellOpenFinished(int i, int i2, int i3) {
        if (this.receiveDataListener != null && !this.machineLocked) {
            this.receiveDataListener.onOpenCellFailListener(i, i2, i3);
        }
        // A failure also moves the batch on, so one stuck cell does not halt the rest.
        if (hasBathCells()) {
            openCabinetBathCell(this.bathCellIndex);
        }
    }

    @Override
    public final void onCellUnlocked(int i, int i2) {
        // Cash and coin events pass to banknoteListener without the lock check used above.
        if (this.banknoteListener != null) {
            this.banknoteListener.onCashStorageSuccessListener(i, i2);
        }
    }

    @Override
    public final void onCellLockChanged(int i, int i2) {
        if (this.banknoteListener != null) {
            this.banknoteListener.onCashStorageFailListener(i, i2);
        }
    }

    @Override
    public final void onCellCodeReceived(int i, String str) {
        if (this.banknoteListener != null) {
            this.banknoteListener.onCashErrorListener(i, str);
        }
    }

    @Override
    public final void onCellOpening(int i, int i2) {
        if (this.banknoteListener != null) {
            this.banknoteListener.onCashReceiveListener(i, i2);
        }
    }

    @Override
    public final void onCellStateChanged(int i, int i2) {
        if (this.banknoteListener != null) {
            this.banknoteListener.onCashEnableStatusListener(i, i2);
        }
    }

    @Override
    public final void onCellCountReported(int i, int i2, int i3) {
        if (this.banknoteListener != null) {
            this.banknoteListener.onCoinStatusListener(i, i2, i3);
        }
    }

    @Override
    public final void onCellSubStatusChanged(int i, int i2) {
        if (this.banknoteListener != null) {
            // With coin acceptance on, the count is passed on; otherwise coin acceptance on device
            // 0 is switched off and changeCoin(0, 1) is sent. Nothing happens when no banknote
            // listener is set.
            if (RuntimeSettings.isAutoRestart()) {
                this.banknoteListener.onCoinReceiveNumListener(i, i2);
                return;
            }
            forbidCoin(0);
            changeCoin(0, 1);
        }
    }

    @Override
    public final void onSerialNumberReceived(int i, String str) {
        if (this.swipeListener != null) {
            this.swipeListener.onSwipeListener(i, str);
        }
    }

    /**
     * Each sent buffer goes to the factory listener, lock permitting, before it is counted;
     * counting needs a reader and a status code of 0.
     */
    @Override
    public final void onFrameSent(byte[] bArr) {
        FileLogger.deleteTbLog();
        if (this.factoryMonitorListener != null && !this.machineLocked) {
            this.factoryMonitorListener.onSendBuffer(bArr);
        }
        if (this.reader == null) {
            return;
        }
        if (this.statusCode != 0) {
            return;
        }
        this.noResponseCount++;
        // Counting runs until error 19 is raised: the 20th send without a received buffer
        // reports it, once.
        if (this.noResponseCount >= 20) {
            SerialFrameParser serialFrameParser = this.reader;
            serialFrameParser.reportError(0, 0, 19);
            this.statusCode = 19;
        }
    }

    @Override
    public final void onReport() {
        // Device status reports go to DeviceManager once it exists.
        if (this.deviceIdManager != null) {
            this.deviceIdManager.reportStatus();
        }
    }

    static int getCellFromHardware(int i, int i2) {
        // Global cell numbering comes entirely from HardwareControlService's mapping.
        return HardwareControlService.getInstance().getCell(i, i2);
    }

    public final void setCellStatusListener(CellStatusListener cellStatusListener) {
        // Kept in the field as well, so onStreamsReady passes it to a reader created by a later
        // open.
        this.cellStatusListener = cellStatusListener;
        if (this.reader != null) {
            this.reader.setCellOpenListener(cellStatusListener);
        }
    }
}
