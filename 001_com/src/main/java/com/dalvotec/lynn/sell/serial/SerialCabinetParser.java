/*
 * Reassembles raw serial bytes into fixed 25-byte frames that start with AA 55 and end with C3 3C,
 * then routes each frame by its type byte at index 2 to handlers. The handlers update the static
 * DeviceState, track key presses, faults and an in-progress operation, and keep per-cell status
 * maps. Results go out through SerialListener, OnAywCabinetListener and an optional
 * ShipmentController. parseBytes is the entry for received bytes, and buf and bufLen carry a
 * partial frame from one call to the next. setShipmentStatusListener must run before
 * dispatchShipment or requestShipment do anything, and once it has run, status frames go to the
 * controller instead of the built-in operation tracking.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.bean.SmartCabinetCellBean;
import com.dalvotec.lynn.sell.bean.ShipmentPlan;
import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.listener.LiftStatusListener;
import com.dalvotec.lynn.sell.listener.OnAywCabinetListener;
import com.dalvotec.lynn.sell.listener.OnShipmentStatusListener;
import com.dalvotec.lynn.sell.util.BcdUtils;
import com.dalvotec.lynn.sell.util.HexUtil;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.JsonUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 串口机柜数据解析类
 *
 */
public class SerialCabinetParser {

    private final String className = SerialCabinetParser.class.getName();

    /** 缓冲区中已接收的字节数, 一帧为 25 字节 */
    int bufLen = 0;
    /** 是否出货中 */
    private boolean inOperation = false;
    /** 用于存放拼包的数据 */
    byte[] buf = new byte[1024];
    // 帧的起始符
    final byte[] BEGIN_FLAG = new byte[]{(byte) 0xAA, (byte) 0x55};
    // 帧的结束符
    final byte[] END_FLAG = new byte[]{(byte) 0xC3, (byte) 0x3C};
    // 上次上报的故障码
    int mCellNumber = 0;
    // 按下的按键码
    int mKeyCode = 0;
    // 上次上报的商品选择码
    int mErrorCode = 0;
    // 可以上报按键数据
    boolean isCanKeyCallback = true;
    /** 出货管理控制器 */
    private ShipmentController shipControl;

    /************************** 监听回调函数 *******************************/

    private LiftStatusListener pairListener;

    public final void setCabinetDataListener(LiftStatusListener l) {
        this.pairListener = l;
    }

    /**
     * Receives each frame that passes the start and end checks (onBytes), the JSON status text,
     * and the key, fault, goods and operation events. notifyGoodsCount is reached only inside
     * parseControlFrame's own null check on it.
     */
    SerialListener mListener;

    /**
     * 设置监听事件
     *
     */
    public final void setEventListener(SerialListener l) {
        // Frames parsed before a listener is set are still handled internally, but nothing is
        // reported for them.
        this.mListener = l;
    }

    /************************** 监听回调函数 *******************************/

    /**
     * 构造函数,开启线程监听串口返回数据,并且解析
     *
     */
    public SerialCabinetParser(InputStream is) {
        // With a null stream no reader thread starts, so frames arrive only through direct calls
        // to parseBytes. The two maps are created either way, so parseCellStatus can run.
        if (is != null) {
            SerialReader sReader = new SerialReader(this, is);
            new Thread(sReader).start();
        }
        // Both maps are keyed by the Integer cell index computed in parseCellStatus. mOvenCell
        // holds the subset of mCellBean entries whose door bit is set.
        mCellBean = new HashMap();
        mOvenCell = new HashMap();
    }

    /**
     * 拼包解析返回的数据,识别帧头帧尾
     *
     * @param len  接收数据包的长度
     * @param board 接收的数据
     */
    void parseBytes(int len, byte[] board) {
        // A null array or a non-positive length is ignored and leaves any buffered partial frame
        // untouched.
        if (board == null || len <= 0) {
            return;
        }
        // Capping at board.length means an oversized len never reads past the array.
        int total = Math.min(len, board.length);
        int offset = 0;
        while (offset < total) {
            // Each chunk fits the space left in buf, so parseChunk's arraycopy cannot overflow.
            // For example, with bufLen 1000 and 40 bytes arriving, the first chunk is 24 bytes and
            // the loop continues with the remaining 16.
            int chunk = Math.min(total - offset, buf.length - bufLen);
            // The chunk is zero only when buf is full. Dropping the buffered bytes frees the whole
            // buffer, and the same offset is retried.
            if (chunk <= 0) {
                bufLen = 0;
                continue;
            }
            parseChunk(board, offset, chunk);
            offset += chunk;
        }
    }

    /**
     * 拼包解析一段不超过缓冲区剩余空间的数据
     *
     * @param board  接收的数据
     * @param offset 本段数据在 board 中的起始位置
     * @param len    本段数据的长度
     */
    private void parseChunk(byte[] board, int offset, int len) {
        if (bufLen == 0) {
            // 当前无半包数据，直接等待开始封桢解析
            if (board[offset] != BEGIN_FLAG[0]) {
                // With nothing buffered, a chunk whose first byte is not AA is skipped entirely,
                // even if a start byte appears later in it.
                return;
            }
        }
        // Relies on parseBytes keeping len within buf.length - bufLen.
        System.arraycopy(board, offset, buf, bufLen, len);
        bufLen = bufLen + len;
        //取当前来的包数是否超过或等于一包数据，然后取得包数
        int arrCount = bufLen / 25;
        for (int i = 0; i < arrCount; i++) {
            // 当前包
            if (arrCount > 0) {
                byte[] tmpBuf = new byte[25];
                // Frames are cut at fixed 25-byte steps from the start of buf, so a misaligned
                // start shifts every following frame.
                System.arraycopy(buf, i * 25, tmpBuf, 0, tmpBuf.length);

                new StringBuilder("parseBuffer = ").append(HexUtil.toHexDump(tmpBuf));
                FileLogger.deleteTbLog();

                // On a bad start, the frame is searched for AA 55 in its first 23 bytes, or a lone
                // AA in its last two. The bytes from that point are copied to the front of buf and
                // bufLen becomes their count. For example, AA 55 found at j = 5 leaves 20 bytes.
                // If no start byte is found, bufLen becomes 0.
                if (bufLen >= 25 && isFrameStart(tmpBuf)) {
                    // 帧起始位置没有错位
                } else {
                    // 帧起始位置错位了，并且Buf[0]不是 起始符
                    for (int j = 0; j < tmpBuf.length; j++) {
                        if (j < tmpBuf.length - 2) {
                            if (tmpBuf[j] == BEGIN_FLAG[0] && tmpBuf[j + 1] == BEGIN_FLAG[1]) {
                                bufLen = tmpBuf.length - j;
                                // 把后面的数据拷贝至数组首位继续连包
                                System.arraycopy(tmpBuf, j, buf, 0, bufLen);
                                break;
                            }
                        } else {
                            if (tmpBuf[j] == BEGIN_FLAG[0]) {
                                bufLen = tmpBuf.length - j;
                                System.arraycopy(tmpBuf, j, buf, 0, bufLen);
                                break;
                            }
                        }
                        if (j == tmpBuf.length - 1) {
                            bufLen = 0;
                        }
                    }
                }
                // The check is made again on the same 25 bytes, so a frame that needed resync is
                // not dispatched. A frame whose last two bytes are not C3 3C is consumed without
                // any report.
                if (bufLen >= 25 && isFrameStart(tmpBuf)) {
                    byte[] finalData = tmpBuf;
                    // 帧结束有问题也屏蔽掉，不给上面上报
                    if (isFrameEnd(finalData)) {
                        // E0 and any type not listed both go to parseData, and B0 and D0 both go
                        // to parseCellStatus. A0, A1, A2 and C0 get no handler and are only passed
                        // on through onBytes.
                        switch (finalData[2]) {
                            case (byte) 0xE4:
                                parseTagId(finalData);
                                break;
                            case (byte) 0xE0:
                                parseData(finalData);
                                // After a status frame, the stored key code and last fault code
                                // are cleared, so the next key or fault is reported even if it
                                // repeats. A key still held keeps its code (see resetKeyState).
                                resetKeyState();
                                break;
                            case (byte) 0xE3:
                                parseControlFrame(finalData);
                                break;
                            case (byte) 0xB0:
                                parseCellStatus(finalData);
                                break;
                            case (byte) 0xA0:
                                break;
                            case (byte) 0xA1:
                                break;
                            case (byte) 0xA2:
                                break;
                            case (byte) 0xC0:
                                break;
                            case (byte) 0xD0:
                                parseCellStatus(finalData);
                                break;
                            default:
                                parseData(finalData);
                                break;
                        }
                        // Raw bytes are reported after the handler has run, so any DeviceState
                        // changes from this frame are already visible.
                        if (mListener != null) {
                            mListener.onBytes(finalData);
                        }
                    }
                }
            }
            // After the last whole frame, the remainder is kept only if it begins with AA. For
            // example, bufLen 60 leaves 10 bytes, and they move to the front of buf only when
            // buf[50] is AA. Otherwise they are discarded.
            if (i + 1 >= arrCount) {
                bufLen = bufLen % 25;
                // 判断下后面是否有多余的半包
                if (bufLen > 0) {
                    if (buf[ (i + 1) * 25] == BEGIN_FLAG[0]) {
                        System.arraycopy(buf, (i + 1) *25, buf, 0, bufLen);
                    } else {
                        bufLen = 0;
                    }
                } else {
                    bufLen = 0;
                }
            }
        }
    }

    /**
     * 解析单个 25 字节的帧
     * @param finalData
     */
    private void parseFrame(byte[] finalData) {

        new StringBuilder("parseBuffer = ").append(HexUtil.toHexDump(finalData));
        FileLogger.deleteTbLog();

        // Runs the same resync and dispatch steps as parseChunk's loop on one given frame, but
        // reads and rewrites the shared buf and bufLen. So the frame is dispatched only when
        // bufLen still counts at least 25 bytes after the resync step.
        if (bufLen >= 25 && isFrameStart(finalData)) {
            // 帧起始位置没有错位
        } else {
            // 帧起始位置错位了，并且Buf[0]不是 起始符
            for (int j = 0; j < finalData.length; j++) {
                if (j < finalData.length - 2) {
                    if (finalData[j] == BEGIN_FLAG[0] && finalData[j + 1] == BEGIN_FLAG[1]) {
                        bufLen = finalData.length - j;
                        // 把后面的数据拷贝至数组首位继续连包
                        System.arraycopy(finalData, j, buf, 0, bufLen);
                        break;
                    }
                } else {
                    if (finalData[j] == BEGIN_FLAG[0]) {
                        bufLen = finalData.length - j;
                        System.arraycopy(finalData, j, buf, 0, bufLen);
                        break;
                    }
                }
                if (j == finalData.length - 1) {
                    bufLen = 0;
                }
            }
        }

        if (bufLen < 25) {
            return;
        }

        if (isFrameStart(finalData)) {
            byte[] validData = finalData;
            // Always true here, because isFrameStart returns false for null. The check that
            // follows is the same end-marker test as isFrameEnd.
            if (validData != null) {
                // 帧结束有问题也屏蔽掉，不给上面上报
               if (!((validData.length == 1 && validData[0] == END_FLAG[0])
                        || (validData[validData.length - 2] == END_FLAG[0]
                        && validData[validData.length - 1] == END_FLAG[1]))){
                   return;
               }
            }
            switch (finalData[2]) {
                case (byte) 0xE4:
                    parseTagId(finalData);
                    break;
                case (byte) 0xE0:
                    parseData(finalData);
                    resetKeyState();
                    break;
                case (byte) 0xE3:
                    parseControlFrame(finalData);
                    break;
                case (byte) 0xB0:
                    parseCellStatus(finalData);
                    break;
                case (byte) 0xA0:
                    break;
                case (byte) 0xA1:
                    break;
                case (byte) 0xA2:
                    break;
                case (byte) 0xC0:
                    break;
                case (byte) 0xD0:
                    parseCellStatus(finalData);
                    break;
                default:
                    parseData(finalData);
                    break;
            }
            if (mListener != null) {
                mListener.onBytes(finalData);
            }
        }

    }

    /**
     * 解析字节报文
     *
     * @param data
     */
    final void parseData(byte[] data) {
        new StringBuilder("parseData = --------- ").append(HexUtil.toHexDump(data));
        FileLogger.deleteTbLog();
        // Bytes 3 to 21 are copied into DeviceState, most as unsigned values through & 0xFF. Bytes
        // 7 and 19 are passed signed, so a value above 0x7F arrives negative.
        DeviceState.setPollInterval(data[3] & 0xFF); // 轮询间隔时间
        DeviceState.setHeartbeatInterval(data[4] & 0xFF); // 心跳间隔时间
        DeviceState.setLockTimeout(data[5] & 0xFF);  // 锁定超时时间
        int sampleRate = data[6] & 0xFF;
        DeviceState.setSampleRate(sampleRate); // 采样频率
        DeviceState.setCoinCount(data[7]); // 投币数量
        DeviceState.setDispenseCount(data[8] & 0xFF); // 出币数量
        // Any shelf byte above 1 is stored as 1. For example, 0 stays 0 and 5 becomes 1.
        DeviceState.setShelfCount((data[9] & 0xff) > 1 ? 1 : data[9] & 0xff); // 上货货架数量
        DeviceState.setPageIndex(data[10] & 0xFF); // 页码索引
        DeviceState.setErrorCount(data[11] & 0xff); // 错误数量
        // Bytes 12, 13 and 21 go through BcdUtils.decodeBcd rather than being taken as plain
        // binary.
        int motorSpeed = BcdUtils.decodeBcd(data[12]);
        DeviceState.setMotorSpeed(motorSpeed);  // 电机速度
        DeviceState.setSensorValue(BcdUtils.decodeBcd(data[13])); // 传感器值
        // Big-endian 16-bit value: bytes 0x01 and 0x2C give 256 + 44 = 300.
        DeviceState.setChannelCount(((data[14] & 0xFF) << 8) + (data[15] & 0xFF)); // 通道数量
        DeviceState.setStockLevel(data[16] & 0xFF); //库存水平
        DeviceState.setPageSize(data[17] & 0xFF); //页大小
        // The decoded byte 21 is divided by 10, so a decoded 57 is stored as 5.7.
        DeviceState.setWeight(BcdUtils.decodeBcd(data[21]) / 10.0F);
        DeviceState.setLastError(data[18] & 0xFF); // 上次错误
        DeviceState.setRetryAttempts(data[19]); // 重试次数
        DeviceState.setTimeoutMs(data[20] & 0xFF); // 超时毫秒

        /**
         * io状态变化立即发数据给上层
         */
        if (shipControl == null) {
            // Byte 6 (the sample rate) serves as the operation status, and decoded byte 12 (the
            // motor speed) as its result code.
            handleOperationStatus(sampleRate, motorSpeed);
        }

        // Each JSON key carries the value stored from a fixed frame byte. For example, cabinetID
        // is byte 3 and mcuVersion is the weight from byte 21, so renaming a key or getter changes
        // the text sent to onText.
        Map map = new HashMap();
        map.put("cabinetID", DeviceState.getPollInterval());
        map.put("buttonKey", DeviceState.getHeartbeatInterval());
        map.put("cabinetTemp", DeviceState.getCoinCount());
        map.put("cabinetLight", DeviceState.getDispenseCount());
        map.put("defogStatus", DeviceState.getShelfCount());
        map.put("cabinetDoor", DeviceState.getErrorCount());
        map.put("errorCode", DeviceState.getMotorSpeed());
        map.put("recentErrCode", DeviceState.getSensorValue());
        map.put("recentErrTime", DeviceState.getChannelCount());
        map.put("tempControlStatus", DeviceState.getStockLevel());
        map.put("mcuVersion", DeviceState.getWeight());
        map.put("settingTemp", DeviceState.getPageIndex());
        map.put("currentAD", DeviceState.getPageSize());
        map.put("subsidiaryTemp", DeviceState.getRetryAttempts());
        map.put("dropGoodsSignal", DeviceState.getTimeoutMs());
        map.put("ageingStatus", DeviceState.getLastError());
        // These three are read straight from the frame. Humidity is therefore not clamped like
        // shelfCount, and settingHumidity is unsigned while retryAttempts from the same byte 19
        // may be negative.
        map.put("humidity", data[9] & 0xFF); //湿度
        map.put("bodyTemp", data[18] & 0xFF); // 内部温度
        map.put("settingHumidity", data[19] & 0xFF); //设置湿度
        if (mListener != null) {
            String mapText = JsonUtils.mapToJsonString(map);
            mListener.onText(mapText);
        }
        // The controller sees the status frame only after DeviceState is updated and the JSON has
        // been reported.
        if (shipControl != null) {
            shipControl.parseFrame(data);
        }

    }

    /**
     * 出货过程的状态判断
     *
     * @param status 出货状态
     * @param result 结果码
     */
    private void handleOperationStatus(int status, int result) {
        // Tracking happens only while DeviceState is paused and the frame's byte 3 and byte 5
        // equal the stored mode and state targets.
        if (DeviceState.getPaused()) {
            boolean isGoodsSister = isTargetSelected();
            if (isGoodsSister) {
                // The targets are read before any reset, so the callbacks still get them after
                // DeviceState.reset clears the state.
                int ID = DeviceState.getMode();
                int btn = DeviceState.getState();

                // Status 1 marks the start, and can be re-sent without harm since it only sets the
                // flag and calls onPair again.
                if (status == 1) {
                    inOperation = true;
                    if (mListener != null) {
                        mListener.onPair(ID, btn);
                    }
                }

                // The end checks run in order on the same frame. For example, status 1 with result
                // 4 sets inOperation, calls onPair, and then at once ends with onTriple(ID, btn,
                // 4). Result 10 ends with onTripleB instead.
                if (inOperation && status == 2) {
                    notifyOperationEnd(ID, btn, result);
                    return;
                }
                if (inOperation && result == 4) {
                    notifyOperationEnd(ID, btn, result);
                    return;
                }
                if (inOperation && result == 10) {
                    inOperation = false;
                    DeviceState.reset();
                    if (mListener != null) {
                        mListener.onTripleB(ID, btn, result);
                    }
                }
            }
        }
    }

    /**
     * 控制反馈帧的判断
     *
     * @param finalData
     */
    private void parseControlFrame(byte[] finalData) {
        // Bytes 3 to 7 are the cabinet id, key code, fault code, item code and status code.
        // Nothing here runs, not even the ready flag, while mListener is null.
        int ID = finalData[3] & 0xFF;
        if (mListener != null) {
            int keyCode = finalData[4] & 0xFF;
            // Every control frame marks the device ready before its key is handled, so a 0x78 key
            // clears the flag again within the same frame.
            if (!DeviceState.getReady()) {
                DeviceState.setReady(true);
            }
            // A press (0x40 to 0x45) is reported once and remembered while isCanKeyCallback is
            // false. A release (0x10 or 0x11) reports that remembered code and re-arms. For
            // example, 0x42, 0x42, 0x10 gives onPairD(ID, 0x42) once and then onPairB(ID, 0x42). A
            // release with no press pending is ignored.
            switch (keyCode) {
                // button ok(key up)
                case 0x10:
                    if (!isCanKeyCallback) {
                        isCanKeyCallback = true;
                        mListener.onPairB(ID, mKeyCode);
                        mKeyCode = 0;
                    }
                    break;
                // button notok(key up)
                case 0x11:
                    if (!isCanKeyCallback) {
                        isCanKeyCallback = true;
                        mListener.onPairC(ID, mKeyCode);
                        mKeyCode = 0;
                    }
                    break;
                case 0x20:
                case 0x21:
                case 0x22:
                case 0x23:
                case 0x24:
                case 0x25:
                case 0x26:
                case 0x27:
                case 0x28:
                case 0x29:
                case 0x2a:
                case 0x2b:
                case 0x2c:
                case 0x2d:
                case 0x2e:
                case 0x2f:
                    // The code is passed as lowercase hex without a prefix, so 0x2a becomes "2a".
                    mListener.onNamed(ID, Integer.toHexString(keyCode));
                    break;
                case 0x71:
                case 0x5e:
                case 0x3e:
                    // 商品选择上报
                    if (mErrorCode != keyCode) {
                        mErrorCode = keyCode;
                        mListener.onPairE(ID, keyCode);
                    }
                    break;
                case 0x40:
                case 0x41:
                case 0x42:
                case 0x43:
                case 0x44:
                case 0x45:
                    // 按键按下上报
                    if (isCanKeyCallback) {
                        isCanKeyCallback = false;
                        mKeyCode = keyCode;
                        mListener.onPairD(ID, keyCode);
                    }
                    break;
                case 0x78:
                    DeviceState.setReady(false);
                    break;
                default:
                    break;
            }

            int faultCode = finalData[5] & 0xFF;
            // 故障上报
            if (faultCode != 0 && mCellNumber != faultCode) {
                mCellNumber = faultCode;
                if (faultCode > 0) {
                    mListener.onPairF(ID, faultCode);
                }
            }

            int itemCode = finalData[6] & 0xFF;
            int statusCode = finalData[7] & 0xFF;
            // 状态上报
            notifyGoodsCount(ID, itemCode, statusCode);

        }
    }

    /**
     * 按键值数据上报
     *
     * @param ID       商品柜ID
     * @param keyValue 接收到的按键数据
     */
    private void handleKeyCode(int ID, int keyValue) {

        // Applies the same key rules as parseControlFrame's switch but calls mListener without a
        // null check, so a listener must be set before this runs.
        if (!DeviceState.getReady()) {
            DeviceState.setReady(true);
        }

        switch (keyValue) {
            // button ok(key up)
            case 0x10:
                if (!isCanKeyCallback) {
                    isCanKeyCallback = true;
                    mListener.onPairB(ID, mKeyCode);
                    mKeyCode = 0;
                }
                break;
            // button notok(key up)
            case 0x11:
                if (!isCanKeyCallback) {
                    isCanKeyCallback = true;
                    mListener.onPairC(ID, mKeyCode);
                    mKeyCode = 0;
                }
                break;
            case 0x20:
            case 0x21:
            case 0x22:
            case 0x23:
            case 0x24:
            case 0x25:
            case 0x26:
            case 0x27:
            case 0x28:
            case 0x29:
            case 0x2a:
            case 0x2b:
            case 0x2c:
            case 0x2d:
            case 0x2e:
            case 0x2f:
                mListener.onNamed(ID, Integer.toHexString(keyValue));
                break;
            case 0x3e:
            case 0x5e:
            case 0x71:
                // 商品选择上报
                if (mErrorCode != keyValue) {
                    mErrorCode = keyValue;
                    mListener.onPairE(ID, keyValue);
                }
                break;
            case 0x40:
            case 0x41:
            case 0x42:
            case 0x43:
            case 0x44:
            case 0x45:
                // 按键按下上报
                if (isCanKeyCallback) {
                    isCanKeyCallback = false;
                    mKeyCode = keyValue;
                    mListener.onPairD(ID, keyValue);
                }
                break;
            case 0x78:
                DeviceState.setReady(false);
                break;
            default:
                break;
        }
    }

    /**
     * 货品上报
     *
     * @param ID 商品柜Id
     */
    private void notifyGoodsCount(int ID, int nStatus, int type) {
        // Item values 0 and 1 are not reported. For example, 2 gives onTripleC(ID, 2, type).
        if (nStatus > 1) {
            mListener.onTripleC(ID, nStatus, type);
        }
    }

    /**
     * 重置按键状态
     */
    public final void resetKeyState() {
        // A key still held keeps its code for its key-up report.
        if (isCanKeyCallback) {
            mKeyCode = 0;
        }
        mCellNumber = 0;
    }

    /**
     * 解析TagId
     *
     * @param finalData
     */
    final void parseTagId(byte[] finalData) {
        // Bytes 7 down to 4 are appended in that order, so byte 7 leads the hex string that
        // Long.valueOf parses in base 16. The result is written in decimal, left-padded to 10
        // digits.
        int ID = finalData[3] & 0xFF;
        StringBuffer sBuffer = new StringBuffer(8);
        int index = 7;
        while (true) {
            if (index > 3) {
                sBuffer.append(HexUtil.toHex(finalData[index]));
                index--;
                continue;
            } else {
                // For example, a hex string 0000012C parses to 300 and is sent as 0000000300.
                String hexText = String.valueOf(Long.valueOf(sBuffer.toString(), 16));
                int hexTextLen = hexText.length();
                StringBuffer temp = new StringBuffer(10);
                // Values that already have 10 or more digits get no padding.
                for (int i = 0; i < 10 - hexTextLen; i++) {
                    temp.append("0");
                }
                temp.append(hexText);
                hexText = temp.toString();

                FileLogger.deleteTbLog();

                if (mListener != null) {
                    mListener.onNamedB(ID, hexText);
                }
                break;
            }
        }
    }

    private void parseReserved(byte[] finalData) {
    }

    /**
     * 帧起始符的判断
     */
     final boolean isFrameStart(byte[] finalData) {

        boolean result = false;
        if (finalData == null) {
            return result;
        }
        // A one-byte array counts as a start when it is AA. Otherwise the first two bytes must be
        // AA 55.
        if (finalData.length == 1 && finalData[0] == BEGIN_FLAG[0]) {
            result = true;
        } else if (finalData[0] == BEGIN_FLAG[0] && finalData[1] == BEGIN_FLAG[1]) {
            result = true;
        }
        return result;
    }

    /**
     * 帧结束符的判断
     */
    private boolean isFrameEnd(byte[] finalData) {

        boolean result = false;
        if (finalData == null) {
            return result;
        }
        // For a 25-byte frame, this tests bytes 23 and 24.
        if (finalData.length == 1 && finalData[0] == END_FLAG[0]) {
            result = true;
        } else if (finalData[finalData.length - 2] == END_FLAG[0]
                && finalData[finalData.length - 1] == END_FLAG[1]) {
            result = true;
        }
        return result;
    }

    private static boolean isTargetSelected() {

        // The target is matched against byte 3 (stored as the poll interval) and byte 5 (stored as
        // the lock timeout) of the last status frame. The method is static, so it reads only
        // DeviceState.
        if (DeviceState.getPollInterval() != DeviceState.getMode()) {
            return false;
        }

        if (DeviceState.getLockTimeout() != DeviceState.getState()) {
            return false;
        }

        return true;
    }

    /**
     * 清除出货中状态
     *
     */
    public final void clearInOperation() {
        // Drops the tracked operation without resetting DeviceState or calling any listener.
        this.inOperation = false;
    }

    /**
     * 结束当前操作并上报
     */
    private void notifyOperationEnd(int ID, int btnIndex, int status) {

        // The reset comes before the callback, so the listener sees DeviceState already cleared.
        // Clearing inOperation stops later status 2 or result 4 frames from reporting the end
        // again.
        DeviceState.reset();

        inOperation = false;

        if (mListener != null) {
            mListener.onTriple(ID, btnIndex, status);
        }
    }

    /* 格口状态表 */
    private Map mCellBean;
    // 打开柜格
    private Map mOvenCell;
    /**
     * Receives the cell map updates and open-success events from parseCellStatus.
     */
    private OnAywCabinetListener mCabinetCallback;


    /**
     * 柜子状态解析
     */
    final void parseCellStatus(byte[] finalData) {
        /**
         * 3   : 柜子编号
         * 4   : 板编号
         * 5-20: 奇数位为格口温度, 偶数位为格口状态
         * 21  : 高4位为附加状态
         **/
        int coolBoxNum = finalData[3] & 0xFF;
        int ownNum = finalData[4] & 0xFF;
        // The high nibble of byte 21. For example, 0x3A gives 3.
        int access = (finalData[21] & 0xFF) >> 4;

        // 温度
        int temp = 0;
        // For a 25-byte frame, i runs from 5 to 20, reading eight pairs: an odd byte is the
        // temperature kept in temp, and the even byte after it holds that cell's status bits.
        for (int i = 5; i < finalData.length - 4 ; i++) {
            if (i % 2 != 0) {
                temp = finalData[i] & 0xFF;
                continue;
            }
            // 获取商品门状态
            boolean isGoodDoorOpen = (finalData[i] & 0x01) == 1 ? true : false;
            // 获取商品灯状态
            boolean isGoodLightOpen = (finalData[i] >> 1 & 0x01) == 1 ? true : false;
            // 获取商品消毒状态
            boolean isGoodClearOpen = (finalData[i] >> 2 & 0x01) == 1 ? true : false;
            // 获取商品加热状态
            boolean isGoodHeatingOpen = (finalData[i] >> 3 & 0x01) == 1 ? true : false;
            // 获取格口内是否有商品
            boolean isGoodExist = (finalData[i] >> 4 & 0x01) == 1 ? true : false;
            // For example, i = 6 gives cell 1 and i = 20 gives cell 8, so board 2 covers cells 17
            // to 24.
            int getCellIndex = (ownNum << 3) + (i - 3) / 2;
            // A bean is created the first time a cell is seen and then updated in place on later
            // frames.
            if (!mCellBean.containsKey(getCellIndex )) {
                SmartCabinetCellBean cellStatus = new SmartCabinetCellBean();
                mCellBean.put(getCellIndex, cellStatus);
            }

            if (mCellBean.containsKey(getCellIndex ) ) {
                SmartCabinetCellBean cellStatus = (SmartCabinetCellBean) mCellBean.get(getCellIndex );
                cellStatus.setCellTemp(temp);
                cellStatus.setCellLockOpen(isGoodDoorOpen);
                cellStatus.setCellLightOpen(isGoodLightOpen);
                cellStatus.setCellCleanseOpen(isGoodClearOpen);
                cellStatus.setCellHeatingOpen(isGoodHeatingOpen);
                cellStatus.setCellGoodsExist(isGoodExist);
                mCellBean.put(getCellIndex , cellStatus);

                // mOvenCell follows the door bit and holds the same bean objects as mCellBean.
                if (isGoodDoorOpen) {
                    mOvenCell.put(getCellIndex , cellStatus);
                } else {
                    if (mOvenCell.containsKey(getCellIndex )) {
                        mOvenCell.remove(getCellIndex );
                    }
                }
            }
        }

        // The callback gets the two map objects themselves, not copies, and only when the board
        // number reaches DeviceState.getMaxAttempts().
        if (ownNum >= DeviceState.getMaxAttempts()) {
            // 成功读柜子上所有的柜子状态才可以回调
            if (mCabinetCallback != null) {
                mCabinetCallback.onCabinetStatusCallback(coolBoxNum, mCellBean, mOvenCell ,access, 0);
            }
        }

        // The open-success check runs only while paused and for the cabinet stored as the mode
        // target.
        if (!DeviceState.getPaused()) {
            return;
        }

        // 打开停留处的格子，就认为是开此门成功了
        if (coolBoxNum != DeviceState.getMode()) {
            return;
        }

        // Success means the target cell's door bit is set. The cell index is read before the reset
        // so the callback still receives it.
        if (mOvenCell.containsKey(DeviceState.getState())) {
            int dropCellIndex = DeviceState.getState();
            DeviceState.reset();
            if (mCabinetCallback != null) {
                mCabinetCallback.onCellOpenSuccessCallback(coolBoxNum, dropCellIndex, 0);
            }
        }
    }



    /**
     * 发货
     *
     * @return
     */
    public final int dispatchShipment(ShipmentPlan plan) {
        // Returns the result of startPlan, or -1 while no controller exists, that is, before
        // setShipmentStatusListener has run.
        if (shipControl != null) {
            FileLogger.deleteTbLog();
            return shipControl.startPlan(plan);
        }

        return -1;
    }

    /**
     * 监听出货完成
     *
     */
    public final void setShipmentStatusListener(OnShipmentStatusListener mCallBack) {
        // The controller is created only here. From then on, parseData stops calling
        // handleOperationStatus, and later calls pass the new listener to the same controller.
        if (shipControl == null) {
            shipControl = new ShipmentController();
        }
        if (shipControl != null) {
            shipControl.setShipmentStatusListener(mCallBack);
        }
    }

    /**
     * 发起订单请求
     * @param linkKey
     * @param shipUid
     * @param shipCount
     */
    public final void requestShipment(String linkKey, int shipUid, int shipCount) {
        // Does nothing until setShipmentStatusListener has created the controller.
        if (shipControl != null) {
            shipControl.startShipment(linkKey, shipUid, shipCount);
        }
    }

    /**
     * 添加监听回调函数
     * @param l
     */
    public final void setCabinetCallback(OnAywCabinetListener l) {
        // A null listener turns off the cabinet status and open-success callbacks.
        this.mCabinetCallback = l;
    }
}
