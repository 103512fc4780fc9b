/*
 * Drives a lift-based dispensing sequence over a serial link and turns the board's reply frames
 * into listener callbacks and device state. Each frame passed to parseFrame is first decoded into
 * DeviceState and reported as JSON. It is then routed by the running flag: while a plan started by
 * startPlan is active, handleActiveFrame advances the plan's steps through dispatchNextStep and
 * records each outcome; otherwise handleStatusFrame reports single-shipment progress for the
 * target set by startShipment. The row, column, phase, elapsedMs and shipmentTicks fields are
 * shared with the two timer tasks, which enforce timeouts by reading and resetting them. A column
 * of 0 means no target is set, so row and column checks fail until a target is assigned.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.bean.PlanStep;
import com.dalvotec.lynn.sell.bean.RecordLog;
import com.dalvotec.lynn.sell.bean.ShipmentPlan;
import com.dalvotec.lynn.sell.bean.StepRecord;
import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.listener.LiftStatusListener;
import com.dalvotec.lynn.sell.listener.OnShipmentStatusListener;
import com.dalvotec.lynn.sell.util.BcdUtils;
import com.dalvotec.lynn.sell.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShipmentController {
    private final String className = ShipmentController.class.getName();
    /**
     * 出货状态回调事件
     */

    OnShipmentStatusListener listener;
    private LiftStatusListener dataListener;
    /**
     * 记录上一次收到的动作
     */
    private int lastCommand = 0;
    /**
     * Fault code from the previous lift status frame, so that code 20 is reported only when it
     * differs from the last one seen.
     */
    private int lastErrorCode;

    /**
     * Current target, compared by matchesRowColumn with bytes 3 and 5 of lift frames;
     * package-private because ShipmentTimeoutTask reads it when reporting a timeout.
     */
    int row;
    int column;
    private ShipmentPlan plan;
    private String orderNo;
    /**
     * Number of plan steps already dispatched; dispatchNextStep uses it as the 1-based position of
     * the step just sent, and stopPlan resets it to 0.
     */
    private int stepIndex = 0;
    /**
     * Per-step outcome logs of the current plan; stopPlan zeroes their counts and clears their
     * record lists in place.
     */
    private RecordLog successLog;
    private RecordLog failLog;
    /**
     * True while a plan is active; parseFrame uses it to choose handleActiveFrame over
     * handleStatusFrame.
     */
    private boolean running = false;
    /**
     * Timer driving StateTimeoutTask every 500 ms during a plan; it is rebuilt on each restart
     * because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer responseTimer;
    private TimerTask responseTimerTask;

    /**
     * 出货状态
     */
    private boolean shipping = false;
    /**
     * 出货定时器
     */
    private Timer shipmentTimer;
    private TimerTask shipmentTimerTask;

    /**
     * Count of 1-second ticks since startShipment, incremented by ShipmentTimeoutTask; 12 ticks
     * trigger the timeout, and cancelShipmentTimer sets it back to 0.
     */
    int shipmentTicks;
    private static final int SHIPMENT_TICK_MS = 1000;

    /**
     * Plan phases read by StateTimeoutTask, which keeps its own copies of the non-idle values, so
     * both classes must change together.
     */
    private static final int PHASE_IDLE = 0;
    private static final int PHASE_START_WAIT = 1;
    private static final int PHASE_RUNNING = 3;
    private static final int PHASE_FINISH_WAIT = 4;
    /**
     * Must equal the amount StateTimeoutTask adds to elapsedMs on each run, otherwise its time
     * limits drift from real time.
     */
    private static final int STATE_POLL_INTERVAL_MS = 500;

    /**
     * Status codes stored in StepRecord: 0 for a step confirmed by action 2, and 4 as the only
     * byte-12 status that action 0 counts as a success.
     */
    private static final int STATUS_SUCCESS_START = 0;
    private static final int STATUS_SUCCESS_ARRIVED = 4;

    /**
     * Board module ids 0xE0 to 0xE2; handleStatusFrame matches the same bytes as the signed values
     * -32 to -30.
     */
    private static final int MODULE_LIFT_MAIN = 224;
    private static final int MODULE_LIFT_ALT = 225;
    private static final int MODULE_LIFT_ALT2 = 226;

    /**
     * Plan phase and milliseconds spent in it; package-private so that StateTimeoutTask can
     * advance elapsedMs and act on the phase.
     */
    int phase = PHASE_IDLE;
    int elapsedMs;
    private int queuedCommandCount;
    private int lastTempReading;
    private int lastLiftPosition;
    private int lastDoorStatus;
    private int liftDirection;
    private int maxRetryCount;
    private int transferStep;
    private int lastLiftStatus;
    private int dropDelayMs;
    private int cabinetLightLevel;
    private int errorRetryLimit;
    private int pendingRetries;
    private int receiveTimeoutMs;
    private int pollIntervalMs;
    private int frameSequence;
    /**
     * Set by the first parsed frame; ShipmentTimeoutTask reports code 16 instead of 18 once it is
     * true.
     */
    boolean hasReceivedData = false;

    public ShipmentController() {
        resetLogs();
    }

    private void resetLogs() {
        this.successLog = new RecordLog();
        this.successLog.setRecords(new ArrayList());
        this.failLog = new RecordLog();
        this.failLog.setRecords(new ArrayList());
    }

    /**
     * 开始出货
     */
    public final void startShipment(String orderNo, int row, int column) {
        //关闭之前存在的出货超时计时器
        cancelShipmentTimer();
        //初始化并启动新的开始超时计时器
        if (shipmentTimer == null) {
            // cancelShipmentTimer has just set both fields to null, so a fresh Timer and task are
            // built here; a cancelled Timer or TimerTask would throw IllegalStateException if
            // scheduled again.
            shipmentTimer = new Timer();
        }
        if (shipmentTimerTask == null) {
            shipmentTimerTask = new ShipmentTimeoutTask(this);
        }
        //每秒执行一次超时检查
        if (shipmentTimerTask != null && shipmentTimer != null) {
            // The first check runs after 1 s and then every 1 s; after 12 runs without being
            // cancelled, ShipmentTimeoutTask reports a failure for the row and column set below.
            shipmentTimer.schedule(shipmentTimerTask, SHIPMENT_TICK_MS, SHIPMENT_TICK_MS);
        }
        this.row = row;
        this.column = column;
        this.orderNo = orderNo;
    }

    /**
     * 执行一个出货完整动作
     *
     * @return 0 已开始, 1 上一计划尚未结束, 2 计划无效
     */
    public final int startPlan(ShipmentPlan newPlan) {
        // Result code: 2 for a missing, empty or inconsistent plan; 1 when a plan is still running
        // or still has steps to send; 0 when this plan was started.
        int doorHint = 0;
        if (newPlan == null) {
            doorHint = 2;
        } else {
            int totalSteps = newPlan.getStepCount();
            List steps = newPlan.getSteps();
            // The step list must exist and hold exactly getStepCount entries; a count of 0 is also
            // rejected.
            if (steps == null || steps.size() != totalSteps || totalSteps == 0) {
                doorHint = 2;
            } else if (hasRemainingSteps() && !running) {
                this.orderNo = newPlan.getOrderNo();
                this.plan = newPlan;
                running = true;
                // Starts the 500 ms phase watchdog before the first command; the cancel inside it
                // also sets elapsedMs to 0.
                this.restartResponseTimer();
                // When stepIndex is 0, as stopPlan leaves it, this opens step 0 and sets stepIndex
                // to 1.
                dispatchNextStep();
                doorHint = 0;
            } else {
                doorHint = 1;
            }
        }
        return doorHint;
    }

    public final void parseFrame(byte[] frame) {
        // Every frame updates DeviceState and emits its JSON before the routing below; the frame
        // must be at least 22 bytes long, because bytes 3 to 21 are read.
        handleCabinetStatus(frame);
        hasReceivedData = true;
        // During a plan, the callbacks in handleStatusFrame are not raised; frames only drive the
        // plan's steps.
        if (running) {
            handleActiveFrame(frame);
            return;
        }
        handleStatusFrame(frame);
    }

    private void handleActiveFrame(byte[] frame) {
        // Byte 2 selects the module; frames from modules other than 224 to 226 fall through the
        // switch and are ignored.
        int moduleId = frame[2] & 0xFF;
        switch (moduleId) {
            case MODULE_LIFT_MAIN:
            case MODULE_LIFT_ALT:
            case MODULE_LIFT_ALT2:
                int row = frame[3] & 0xFF;
                int column = frame[5] & 0xFF;
                // A zero column means no target is set (see resetShipmentState), so frames are
                // ignored until startShipment or dispatchNextStep has set one.
                if (this.column > 0 && this.matchesRowColumn(row, column)) {
                    switch (frame[6]) {
                        case 0:
                            if (!this.shipping) {
                                break;
                            }
                            // Action 0 ends a step only after action 1 has set shipping; byte 12
                            // holds a BCD status, and only 4 is logged as a success, with any
                            // other value logged as a failure, before the next step is sent.
                            int statusCode = BcdUtils.decodeBcd(frame[12]);
                            if (statusCode == STATUS_SUCCESS_ARRIVED) {
                                this.addSuccessRecord(row, column, statusCode);
                            } else {
                                this.addFailRecord(row, column, statusCode);
                            }
                            this.dispatchNextStep();
                            break;
                        case 1:
                            // Action 1 marks the step as started and arms the 6000 ms START_WAIT
                            // limit; elapsedMs is not set to 0 here, so that limit counts from its
                            // last reset.
                            this.shipping = true;
                            this.phase = PHASE_START_WAIT;
                            break;
                        case 2:
                            // Action 2 confirms the step directly: it is logged with status 0, and
                            // the next step is dispatched with elapsedMs back at 0.
                            this.elapsedMs = 0;
                            this.addSuccessRecord(row, column, STATUS_SUCCESS_START);
                            this.dispatchNextStep();
                            break;
                        case 3:
                            // Action 3 switches to the 12000 ms RUNNING limit without resetting
                            // elapsedMs.
                            this.phase = PHASE_RUNNING;
                            break;
                        case 4:
                            // The 50000 ms FINISH_WAIT limit restarts from 0 only when the phase
                            // comes from RUNNING; a repeated action 4 keeps counting.
                            if (this.phase == PHASE_RUNNING) {
                                this.elapsedMs = 0;
                            }
                            this.phase = PHASE_FINISH_WAIT;
                            break;
                        case 5:
                            // Actions 5 and 6 both end the plan, clearing the logs and stopping
                            // the watchdog; running becomes false, so later frames go to
                            // handleStatusFrame.
                            this.stopPlan();
                            break;
                        case 6:
                            this.stopPlan();
                            break;
                        default:
                            break;
                    }
                }
                return;
        }
    }

    public final void setShipmentStatusListener(OnShipmentStatusListener cab) {
        listener = cab;
    }

    private void handleStatusFrame(byte[] serialBinaryData) {
        // Byte 2 is read as a signed value, hence the negative cases; any other module turns sound
        // on and is otherwise ignored.
        int whichType = serialBinaryData[2];
        switch (whichType) {
            // 0xE0 ~ 0xE2
            case -32:
            case -31:
            case -30:
                //货道号
                int slot = serialBinaryData[3] & 0xff;
                //层数
                int floor = serialBinaryData[5] & 0xff;
                int error_code = BcdUtils.decodeBcd(serialBinaryData[12]);
                //故障代码为20且与上次不同时上报
                if (error_code == 20 && error_code != lastErrorCode) {
                    if (listener != null) {
                        listener.onLiftingErrorListener(error_code, slot);
                    }
                }

                //记录每次的故障代码
                this.lastErrorCode = error_code;

                //动作
                int actions = serialBinaryData[6];

                // lastCommand holds the previous frame's action, so actions 2, 4, 5 and 6 fire
                // their callback once per change, while actions 1 and 3 fire on every frame that
                // carries them.
                switch (actions) {
                    case 1:
                        // Shipment has started for the current target; stopping the shipment timer
                        // keeps ShipmentTimeoutTask from reporting a timeout.
                        if (listener != null
                                && matchesRowColumn(slot, floor)) {
                            shipping = true;
                            listener.onShipmeningListener(slot, floor);
                            cancelShipmentTimer();

                            RuntimeSettings.setLightEnabled(true);
                            RuntimeSettings.setSoundEnabled(false);
                        }
                        break;
                    case 2:
                        if (listener != null) {
                            // Goods received for the target; the shipment timer is cancelled here
                            // too, since this may be the first frame that matches the target.
                            if (lastCommand != actions
                                    && matchesRowColumn(slot, floor)) {
                                RuntimeSettings.setSoundEnabled(true);
                                listener.onReceiveCommodityListener(slot, floor, error_code);
                                cancelShipmentTimer();

                                RuntimeSettings.setLightEnabled(true);
                            }
                        }
                        break;
                    case 3:
                        // Transfer and arrival report orderNo rather than the frame's floor, and
                        // they are not checked against the target row and column.
                        if (listener != null) {
                            listener.onTransferingListener(slot, orderNo);
                            RuntimeSettings.setLightEnabled(true);
                            RuntimeSettings.setSoundEnabled(false);
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            if (lastCommand != actions) {
                                listener.onArrivalShipmentPortListener(slot, orderNo);
                                RuntimeSettings.setLightEnabled(true);
                                RuntimeSettings.setSoundEnabled(false);
                            }
                        }
                        break;
                    case 5:
                        RuntimeSettings.setSoundEnabled(true);
                        if (listener != null) {
                            if (lastCommand != actions) {
                                listener.onCommodityTakedListener(slot, orderNo);
                                RuntimeSettings.setLightEnabled(false);
                                // Clearing the target makes later frames for it fail
                                // matchesRowColumn.
                                resetShipmentState();
                            }
                        }
                        break;
                    case 6:
                        RuntimeSettings.setSoundEnabled(true);
                        if (listener != null) {
                            if (lastCommand != actions) {
                                listener.onCommodityTakeTimeoutListener(slot, orderNo);
                                RuntimeSettings.setLightEnabled(false);
                                resetShipmentState();
                            }
                        }
                        break;
                    case 0:
                        //失败
                        if (shipping && matchesRowColumn(slot, floor)) {
                            if (listener != null) {
                                listener.onShipmentFailListener(slot, floor, error_code);
                            }
                            RuntimeSettings.setSoundEnabled(true);
                            RuntimeSettings.setLightEnabled(false);
                            //回收当前的出货
                            resetShipmentState();
                            cancelShipmentTimer();
                        }
                        RuntimeSettings.setSoundEnabled(true);
                        break;
                    default:
                        break;
                }

                //更新命令
                lastCommand = actions;
                break;
            default:
                RuntimeSettings.setSoundEnabled(true);
                break;
        }
    }

    /**
     * Sends the next plan step, or the final lift transfer once stepIndex has reached the step
     * count. Example with 2 steps: the first call opens step 0 (stepIndex 1), the second opens
     * step 1 (stepIndex 2), and the third, since 2 <= 2, sends setLiftTransfer for step 0's module
     * with slot count, width and height from RuntimeSettings, then enters RUNNING with elapsedMs
     * at 0.
     */
    final void dispatchNextStep() {
        if (this.hasRemainingSteps()) {
            SerialOperation.getInstanceof()
                    .setLiftTransfer(((PlanStep) this.plan.getSteps()
                                    .get(0))
                                    .getModule(), RuntimeSettings.getSlotCount(),
                            RuntimeSettings.getSlotWidth(), RuntimeSettings.getSlotHeight());
            this.elapsedMs = 0;
            this.phase = PHASE_RUNNING;
        } else {
            // Incremented before the lookup, so stepIndex - 1 is the index of the step being sent.
            this.stepIndex++;
            PlanStep step = (PlanStep) this.plan.getSteps()
                    .get(this.stepIndex - 1);
            int module = step.getModule();
            int direction = step.getDirection();
            int column = step.getColumn();
            int downTime = step.getDownTime();
            int riseTime = step.getRiseTime();
            int liftTime = step.getLiftTime();
            // The step's target: the board answers with the cell-open frame's first two values in
            // bytes 3 and 5, which handleActiveFrame matches against row and column.
            this.row = module;
            this.column = direction;
            SerialOperation.getInstanceof()
                    .openLiftCellWithTime(module, direction, column, downTime, riseTime, liftTime);
        }
    }

    /**
     * Increments the count and appends a StepRecord; the count and the list size stay equal until
     * stopPlan zeroes and clears both.
     */
    private void addSuccessRecord(int row, int column, int statusCode) {
        this.successLog.setCount(this.successLog.getCount() + 1);
        StepRecord record = new StepRecord();
        record.setRow(row);
        record.setColumn(column);
        record.setStatusCode(statusCode);
        this.successLog.getRecords()
                .add(record);
    }

    /**
     * Same as addSuccessRecord but for the failure log; package-private because StateTimeoutTask
     * records start timeouts here with status 16.
     */
    final void addFailRecord(int row, int column, int statusCode) {
        this.failLog.setCount(this.failLog.getCount() + 1);
        StepRecord record = new StepRecord();
        record.setRow(row);
        record.setColumn(column);
        record.setStatusCode(statusCode);
        this.failLog.getRecords()
                .add(record);
    }

    private void handleCabinetStatus(byte[] frame) {
        // Bytes 3 to 21 are copied into DeviceState, most as unsigned values 0 to 255; bytes 7 and
        // 19 keep their sign, so 0xFF arrives as -1, and bytes 12, 13 and 21 are BCD-decoded.
        DeviceState.setPollInterval(frame[3] & 0xFF);
        DeviceState.setHeartbeatInterval(frame[4] & 0xFF);
        DeviceState.setLockTimeout(frame[5] & 0xFF);
        DeviceState.setSampleRate(frame[6] & 0xFF);
        DeviceState.setCoinCount(frame[7]);
        DeviceState.setDispenseCount(frame[8] & 0xFF);
        int shelfCount = frame[9] & 0xFF;
        // Values above 1 are clamped to 1, so 0 and 1 pass through unchanged and 5 becomes 1.
        if (shelfCount > 1) {
            shelfCount = 1;
        }
        DeviceState.setShelfCount(shelfCount);
        DeviceState.setPageIndex(frame[10] & 0xFF);
        DeviceState.setErrorCount(frame[11] & 0xFF);
        DeviceState.setMotorSpeed(BcdUtils.decodeBcd(frame[12]));
        DeviceState.setSensorValue(BcdUtils.decodeBcd(frame[13]));
        // Bytes 14 and 15 form a big-endian 16-bit value: 0x01, 0x2C gives 256 + 44 = 300.
        DeviceState.setChannelCount(((frame[14] & 0xFF) << 8) + (frame[15] & 0xFF));
        DeviceState.setStockLevel(frame[16] & 0xFF);
        DeviceState.setPageSize(frame[17] & 0xFF);
        // The decoded value is divided by 10, so a decoded 25 is stored as 2.5.
        DeviceState.setWeight(BcdUtils.decodeBcd(frame[21]) / 10.0f);
        DeviceState.setLastError(frame[18] & 0xFF);
        DeviceState.setRetryAttempts(frame[19]);
        DeviceState.setTimeoutMs(frame[20] & 0xFF);
        // The JSON keys are paired with the DeviceState getters exactly as written here, not by
        // matching names; listeners receive these keys.
        Map statusData = new HashMap<>();
        statusData.put("cabinetID", DeviceState.getPollInterval());
        statusData.put("buttonKey", DeviceState.getHeartbeatInterval());
        statusData.put("cabinetTemp", DeviceState.getCoinCount());
        statusData.put("cabinetLight", DeviceState.getDispenseCount());
        statusData.put("defogStatus", DeviceState.getShelfCount());
        statusData.put("cabinetDoor", DeviceState.getErrorCount());
        statusData.put("errorCode", DeviceState.getMotorSpeed());
        statusData.put("recentErrCode", DeviceState.getSensorValue());
        statusData.put("recentErrTime", DeviceState.getChannelCount());
        statusData.put("tempControlStatus", DeviceState.getStockLevel());
        statusData.put("mcuVersion", DeviceState.getWeight());
        statusData.put("settingTemp", DeviceState.getPageIndex());
        statusData.put("currentAD", DeviceState.getPageSize());
        statusData.put("subsidiaryTemp", DeviceState.getRetryAttempts());
        statusData.put("dropGoodsSignal", DeviceState.getTimeoutMs());
        statusData.put("ageingStatus", DeviceState.getLastError());
        if (listener != null) {
            listener.onReceiveData(JsonUtils.mapToJsonString(statusData));
        }
        if (dataListener != null) {
            JsonUtils.mapToJsonString(statusData);
        }
    }


    /////////////// 辅助函数 /////////////

    /**
     * 重置出货出货数据
     */
    final void resetShipmentState() {
        // Column 0 is the no-target marker: matchesRowColumn rejects it, and ShipmentTimeoutTask
        // skips its failure callback.
        this.row = 0;
        this.column = 0;
        this.orderNo = "";
        this.shipping = false;
    }

    /**
     * 放弃全部状态
     */
    final void stopPlan() {
        // Leaves the controller idle: the watchdog stops, running is false so frames go to
        // handleStatusFrame, and stepIndex 0 with a null plan lets the next startPlan pass its
        // state check; phase and the target row and column are left unchanged.
        try {
            this.cancelResponseTimer();
            this.running = false;
            this.stepIndex = 0;
            this.failLog.setCount(0);
            this.successLog.setCount(0);
            this.failLog.getRecords()
                    .clear();
            this.successLog.getRecords()
                    .clear();
            this.plan = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否正在上货
     */
    private boolean isRunning() {
        return this.running;
    }

    /**
     * 没有计划或计划步骤已全部执行时返回 true
     */
    private boolean hasRemainingSteps() {
        if (this.plan == null) {
            return true;
        } else {
            return this.plan.getStepCount() <= this.stepIndex;
        }
    }

    /**
     * 重置状态响应定时器
     */
    private void restartResponseTimer() {
        // Cancelling first ensures a single watchdog is running; a fresh Timer and
        // StateTimeoutTask are needed because cancelled ones cannot be scheduled again.
        this.cancelResponseTimer();
        this.responseTimer = new Timer();
        this.responseTimerTask = new StateTimeoutTask(this);
        if (this.responseTimer != null) {
            // The first run comes after 500 ms and then every 500 ms, each run adding 500 to
            // elapsedMs.
            this.responseTimer.schedule(this.responseTimerTask, STATE_POLL_INTERVAL_MS, STATE_POLL_INTERVAL_MS);
        }
    }

    /**
     * 关闭并清理响应定时器
     */
    private void cancelResponseTimer() {
        if (this.responseTimerTask != null) {
            this.responseTimerTask.cancel();
            this.responseTimerTask = null;
        }
        if (this.responseTimer != null) {
            this.responseTimer.cancel();
            this.responseTimer = null;
        }
        // Setting elapsedMs to 0 here lets the next watchdog start its phase limit from 0.
        this.elapsedMs = 0;
    }

    /**
     * 重置已运行时间
     */
    private void resetElapsed() {
        this.elapsedMs = 0;
    }

    /**
     * 行列匹配校验
     *
     * @param row 行
     * @param col 列
     * @return 是否
     */
    private boolean matchesRowColumn(int row, int col) {
        // Row and column must both be equal, and a column of 0 never matches, even when the stored
        // column is also 0.
        if (this.row != row) {
            return false;
        } else {
            return this.column == col && col > 0;
        }
    }

    /**
     * 清除出货超时定时器
     */
    void resetShipmentTimer() {
        cancelShipmentTimer();
    }

    /**
     * 开启/重置出货超时定时器
     */
    private void startShipmentTimer() {
        //初始化并启动新的开始超时计时器
        if (shipmentTimer == null) {
            shipmentTimer = new Timer();
        }
        if (shipmentTimerTask == null) {
            shipmentTimerTask = new ShipmentTimeoutTask(this);
        }
        //每秒执行一次超时检查
        if (shipmentTimerTask != null && shipmentTimer != null) {
            shipmentTimer.schedule(shipmentTimerTask, SHIPMENT_TICK_MS, SHIPMENT_TICK_MS);
        }
    }

    /**
     * 取消出货定时器
     */
    final void cancelShipmentTimer() {
        // Both fields are set to null so that startShipment builds new ones, and shipmentTicks
        // returns to 0 so the next 12-tick count starts fresh.
        if (null != shipmentTimerTask) {
            shipmentTimerTask.cancel();
            shipmentTimerTask = null;
        }
        if (null != shipmentTimer) {
            shipmentTimer.cancel();
            shipmentTimer = null;
        }
        shipmentTicks = 0;
    }

    private void setDataListener(LiftStatusListener dataListener) {
        this.dataListener = dataListener;
    }


}
