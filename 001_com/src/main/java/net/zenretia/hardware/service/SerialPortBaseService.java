/*
 * Drives one serial port as a one-at-a-time request and reply channel to numbered control boards,
 * with isCommunicating and currentRequestData keeping only one request on the wire.
 * sendDataToSerialPort either sends at once and arms a timeout, or queues the request. An accepted
 * reply goes to the subclass parser and then the listener, while a timeout is reported as an
 * error; either way checkNextCommand then sends the next queued request. Board discovery calls
 * checkBoard once per board in boardInfoList, moving on after each reply or timeout, then reports
 * missing boards and repeats on a timer.
 */
package net.zenretia.hardware.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import com.ralnovo.standard.hardware.model.BoardInfo;
import com.ralnovo.standard.hardware.model.ErrorCode;
import net.zenretia.hardware.model.ErrorConstant;
import net.zenretia.hardware.utils.LogUtils;

/**
 * 串口Service类，用于封装串口类，并处理一系列操作
 */
public abstract class SerialPortBaseService implements SerialPortService {

    private final String TAG = SerialPortBaseService.class.getName();

    /**
     * 串口命令请求编号
     */
    protected int requestId;

    /**
     * 串口命令超时延时任务
     */
    private final int SERIAL_PORT_TIMEOUT_MESSAGE = 1;

    /**
     * 串口延时时间
     */
    private final int SERIAL_PORT_TIMEOUT_TIME = 500;

    /**
     * 串口数据间发送间隔延时任务
     */
    private final int SERIAL_PORT_MESSAGE_DELAY_MESSAGE = 1;

    /**
     * 串口数据间发送间隔延时时间
     */
    private final int SERIAL_PORT_MESSAGE_DELAY_TIME = 10;

    /**
     * 检查控制板间隔，每5分钟查询一次
     */
    private final int CHECK_BOARD_DURATION = 5 * 60 * 1000;

    /**
     * 串口工具类
     */
    private SerialPortUtils serialPortUtils;

    /**
     * 串口返回数据回调接口类
     */
    private OnSerialPortReceiveDataListener onSerialPortReceiveDataListener;

    /**
     * 当前请求数据
     * 串口通信是异步的只能进行排队通信，为当前请求数据和响应数据进行缓存赋值，如果有多个数据请求，则需要多个实例，并间隔发送。
     */
    protected SerialPortRequestData currentRequestData;

    /**
     * 缓存出库、初始化、检查控制板请求数据管理
     */
    private List<SerialPortRequestData> queue;

    /**
     * 缓存读取门锁状态请求数据
     */
    private List<SerialPortRequestData> readQueue;

    /**
     * 当前串口是否在进行数据请求
     */
    private boolean isCommunicating;

    /**
     * 当前存在的控制板列表
     */
    private List<Integer> boardNumberList;

    /**
     * 当前循环查询控制板索引，如果有6个控制板，则查询1-6控制板
     */
    private int currentBoardCheckIndex;

    /**
     * 控制板列表
     */
    private List<BoardInfo> boardInfoList;

    protected List<BoardInfo> getBoardInfoList() {
        return boardInfoList;
    }

    /**
     * 传入串口号列表及上报接口
     *
     * @param onSerialPortReceiveDataListener 上报接口
     * @param devPort                         串口地址
     * @param baudRate                        串口波特率
     * @param boardInfoList                   控制板列表
     * @param checkHardware                   是否检查硬件
     */
    public SerialPortBaseService(OnSerialPortReceiveDataListener onSerialPortReceiveDataListener, String devPort, int baudRate, List<BoardInfo> boardInfoList, boolean checkHardware) {
        // The three Handler fields are built by field initialisers before this body runs, and new
        // Handler() binds to the calling thread's Looper. The service must therefore be
        // constructed on a thread that has one, and every timeout, next-command step and
        // board-check round then runs on that thread.
        this.onSerialPortReceiveDataListener = onSerialPortReceiveDataListener;
        this.boardInfoList = boardInfoList;
        serialPortUtils = new SerialPortUtils();
        serialPortUtils.setNeedReportWhenReceivedMaxLength(needReportWhenReceivedMaxLength());
        serialPortUtils.setOnDataReceiveListener(onDataReceiveListener);
        queue = new ArrayList<>();
        readQueue = new ArrayList<>();
        this.onSerialPortReceiveDataListener = onSerialPortReceiveDataListener;
        serialPortUtils.openSerialPort(devPort, baudRate);
        boardNumberList = new ArrayList<>();
        // checkBoard is abstract and is reached from here, so a subclass override runs before the
        // subclass's own constructor body and field initialisers.
        if (checkHardware) {
            checkHardware();
        }
    }

    /**
     * 收到最大长度数据之后是否需要立即上报
     */
    protected boolean needReportWhenReceivedMaxLength() {
        return false;
    }

    /**
     * 检查控制板是否存在
     */
    @Override
    public boolean checkBoardExist(int boardNo) {
        return boardNumberList.contains(boardNo);
    }

    /**
     * 控制板检查间隔，默认5分钟
     */
    protected int getCheckBoardDuration() {
        return CHECK_BOARD_DURATION;
    }

    /**
     * 是否需要上报局部控制板异常
     */
    protected boolean needUploadBoardUnExist() {
        return true;
    }

    /**
     * 获取当前存在board数量
     */
    @Override
    public List<Integer> getBoardNumberList() {
        // Returns the live list rather than a copy, so callers see boards added and removed by
        // later check rounds.
        return boardNumberList;
    }

    /**
     * 获取到主控板响应后，开启下次控制板数据请求间隔。
     */
    protected int getSerialPortDelayTime() {
        // Gap after an accepted reply before the next queued request goes out; isCommunicating
        // stays true during it, so new sends are queued rather than slipping into the gap.
        return SERIAL_PORT_MESSAGE_DELAY_TIME;
    }

    /**
     * 串口请求超时时间
     */
    protected int getSerialPortTimeoutTime() {
        return SERIAL_PORT_TIMEOUT_TIME;
    }

    /**
     * 关闭串口，并取消所有定时任务
     */
    @Override
    public void stop() {
        // Cancelling all three timers keeps a pending timeout, next-command step or board-check
        // round from firing after the port is closed; the queues keep their entries.
        serialPortUtils.closeSerialPort();
        cancelSendDataTimeOutTimer();
        cancelCheckBoardTimer();
        cancelCheckNextCommandTimer();
    }

    @Override
    public void checkHardware() {
        // With an empty board list no check is sent, onBoardChecked is never called and no
        // periodic round is scheduled, because the next round is armed only at the end of a walk.
        if (boardInfoList.size() == 0) {
            return;
        }
        // boardNumberList is not cleared here; a board stays in it until a check for it times out.
        currentBoardCheckIndex = 0;
        checkBoard(boardInfoList.get(currentBoardCheckIndex).getBoardNo());
    }

    /**
     * 开始检查控制板指令
     */
    protected abstract void checkBoard(int boardNo);

    /**
     * 发送数据至串口公共方法
     *
     * @param sendData            发送的数据
     * @param boardNo             控制板号
     * @param cellNo              格口号
     * @param serialPortCommand   发送命令
     * @return                    发送命令封装类
     */
    protected SerialPortRequestData sendDataToSerialPort(byte[] sendData, int boardNo, int cellNo, SerialPortCommand serialPortCommand) {
        // The record is stamped with the current requestId before the counter moves on.
        SerialPortRequestData serialPortRequestData = new SerialPortRequestData(serialPortCommand);
        serialPortRequestData.setRequestId(requestId);
        serialPortRequestData.setSendData(sendData);
        serialPortRequestData.setBoardNo(boardNo);
        serialPortRequestData.setCellNo(cellNo);
        // When idle the request goes straight out and becomes currentRequestData. Otherwise
        // door-status reads wait in readQueue and everything else waits in queue, which
        // checkNextCommand drains first.
        if (!isCommunicating) {
            isCommunicating = true;
            currentRequestData = serialPortRequestData;
            serialPortUtils.sendSerialPort(sendData);
            startSendDataTimeOutTimer();
        } else {
            if (serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_READ_DOOR_STATUS || serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_READ_ALL_DOOR_STATUS) {
                readQueue.add(serialPortRequestData);
            } else {
                queue.add(serialPortRequestData);
            }
        }
        // Ids run 0..20000 and then restart: a request sent with requestId 20000 leaves the
        // counter at 20001, which resets it to 0 for the next one.
        requestId++;
        if (requestId > 20000) {
            requestId = 0;
        }
        return serialPortRequestData;
    }

    /**
     * 计算CRC校验码并转换为2个字节返回
     *
     * @param sendData 串口发送的数据
     * @param length   串口数据有效长度
     * @param bigEnd   是否是大端字节存储
     * @return CRC校验码占2个字节
     */
    protected byte[] convertCrcToBytes(byte[] sendData, int length, boolean bigEnd) {
        int crc = calculateCrc(sendData, length);
        return convertIntToByte(crc, bigEnd);
    }

    /**
     * 把int类型转换为2个byte的byte数组
     *
     * @param value  要转换的值
     * @param bigEnd 是否是大端字节存储
     * @return 2个byte的byte数组
     */
    protected byte[] convertIntToByte(int value, boolean bigEnd) {
        byte[] result = new byte[2];
        int index1 = bigEnd ? 0 : 1;
        int index2 = bigEnd ? 1 : 0;
        // 因为int过大转换成byte时候，不会抛异常，需要手动进行转换
        result[index1] = value / 256 > 127 ? (byte) (value / 256 - 256) : (byte) (value / 256);
        // 因为int过大转换成byte时候，不会抛异常，需要手动进行转换
        result[index2] = value % 256 > 127 ? (byte) (value % 256 - 256) : (byte) (value % 256);
        return result;
    }

    /**
     * 计算校验CRC
     */
    protected int calculateCrc(byte[] sd, int length) {
        // Same computation as CrcUtils.calculateCrc. Length 0 returns 0xFFFF, and a length beyond
        // sd.length throws ArrayIndexOutOfBoundsException.
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            // 兼容0x7F以上的数字在byte表示为负数问题
            int value = sd[i];
            if (value < 0) {
                value = value + 256;
            }
            // 按照Modbus_C代码实现
            crc = crc ^ value; // 异或运算
            for (int j = 0; j < 8; j++) {
                // 判断 crc 是否为奇数
                if (((crc & 1) > 0)) {
                    crc = crc >> 1;
                    crc = crc ^ 0xa001;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        return crc;
    }

    /**
     * 串口数据返回监听类，用于处理串口返回数据
     */
    private SerialPortUtils.OnDataReceiveListener onDataReceiveListener = new SerialPortUtils.OnDataReceiveListener() {
        @Override
        public void onDataReceive(byte[] buffer, int size) {
            StringBuilder stringBuffer = new StringBuilder();
            for (int i = 0; i < size; i++) {
                stringBuffer.append(String.format("0x%02x", buffer[i]) + " ");
            }
            if (LogUtils.logEnabled) {
                LogUtils.d(TAG, "接收串口数据：" + stringBuffer.toString());
            }
            // Only the first reply to the request on the wire, from the board it went to, is
            // taken; a late or stray one is dropped and the request's wait goes on.
            if (!isCommunicating || currentRequestData == null || currentRequestData.getReceiveDataLength() > 0
                    || (buffer[0] & 0xFF) != (currentRequestData.getBoardNo() & 0xFF)) {
                return;
            }
            // Stopping the timeout first means a reply that arrives in time is not also reported
            // as ERROR_SERIAL_PORT_TIMEOUT.
            cancelSendDataTimeOutTimer();
            cancelCheckNextCommandTimer();
            // 串口数据回调
            if (currentRequestData != null) {
                // The buffer reference is kept as is. A non-zero length marks the request as
                // answered, so the filter above drops any further frame for it.
                currentRequestData.setReceiveData(buffer);
                currentRequestData.setReceiveDataLength(size);
                // parseReceivedData runs before the listener callback, so any fields it sets are
                // present when the listener sees the request.
                parseReceivedData(currentRequestData);
                // Board-check replies never reach the listener; they only record the board as
                // present, once, and discovery carries on from checkNextCommand.
                if (currentRequestData.isCheckHardwareCommand()) {
                    if (!boardNumberList.contains(currentRequestData.getBoardNo())) {
                        boardNumberList.add(currentRequestData.getBoardNo());
                    }
                } else {
                    if (onSerialPortReceiveDataListener != null) {
                        onSerialPortReceiveDataListener.onSerialPortReceiveData(currentRequestData);
                    }
                }
            }
            // 开始请求下一串口数据
            startCheckNextCommandTimer();
        }
    };

    /**
     * 串口message，在本次串口返回后，轮询检查是否存在其他需要请求的控制板命令，如果有则进行请求，如果没有则不处理
     */
    private void startCheckNextCommandTimer() {
        cancelCheckNextCommandTimer();
        checkNextCommandHandler.sendEmptyMessageDelayed(SERIAL_PORT_MESSAGE_DELAY_MESSAGE, getSerialPortDelayTime());
    }

    /**
     * 取消检查串口下次命令task
     */
    private void cancelCheckNextCommandTimer() {
        checkNextCommandHandler.removeMessages(SERIAL_PORT_MESSAGE_DELAY_MESSAGE);
    }

    /**
     * 存在其他串口数据请求，则进行请求
     */
    private void sendNextDataToSerialPort(SerialPortRequestData serialPortRequestData) {
        isCommunicating = true;
        currentRequestData = serialPortRequestData;
        serialPortUtils.sendSerialPort(serialPortRequestData.getSendData());
        startSendDataTimeOutTimer();
    }

    /**
     * 轮询检查主控板串口是否存在其他命令
     */
    private void checkNextCommand() {
        // After a board check finishes, discovery advances before the queues are served. If
        // checkBoard goes through sendDataToSerialPort, isCommunicating is still true here, so the
        // next check is queued behind entries already in queue.
        if (currentRequestData != null && currentRequestData.isCheckHardwareCommand()) {
            checkNextBoard();
        }
        // Both lists are first-in first-out, and queue always wins over readQueue. With a door
        // command in queue and two reads in readQueue, the door command goes next and the reads
        // follow, one per finished request.
        if (queue.size() > 0) {
            SerialPortRequestData serialPortRequestData = queue.get(0);
            queue.remove(0);
            sendNextDataToSerialPort(serialPortRequestData);
        } else {
            if (readQueue.size() > 0) {
                SerialPortRequestData serialPortRequestData = readQueue.get(0);
                readQueue.remove(0);
                sendNextDataToSerialPort(serialPortRequestData);
            } else {
                // Only here does the channel become idle, letting the next sendDataToSerialPort
                // transmit immediately.
                isCommunicating = false;
            }
        }
    }

    /**
     * 检查下一个控制板
     */
    private void checkNextBoard() {
        // The index points at the board whose check just finished; moving past the last entry ends
        // the round.
        currentBoardCheckIndex++;
        if (currentBoardCheckIndex >= boardInfoList.size()) {
            // 如果获取的控制板数量与预设查询不一致，则表示控制板有不在线
            if (boardNumberList.size() != boardInfoList.size()) {
                // Missing boards are detected by count, then listed by number. With boards 1..5
                // configured and 3 and 5 silent, the message reads 3号控制板,5号控制板不在线.
                StringBuilder stringBuilder = new StringBuilder();
                for (int boardIndex = 0; boardIndex < boardInfoList.size(); boardIndex++) {
                    if (!checkBoardExist(boardInfoList.get(boardIndex).getBoardNo())) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(boardInfoList.get(boardIndex).getBoardNo()).append("号").append("控制板");
                    }
                }
                stringBuilder.append("不在线");
                if (onSerialPortReceiveDataListener != null && needUploadBoardUnExist()) {
                    // The error carries currentRequestData, which here is the round's last
                    // board-check request, and is sent only when needUploadBoardUnExist allows it.
                    onSerialPortReceiveDataListener.onSerialPortError(currentRequestData, new ErrorCode(ErrorConstant.ERROR_SERIAL_PORT_INIT.getErrorCode(), stringBuilder.toString()));
                }
            }
            startCheckBoardTimer();
            if (onSerialPortReceiveDataListener != null) {
                onSerialPortReceiveDataListener.onBoardChecked(boardNumberList);
            }
        } else {
            // Each board is checked only after the previous check was answered or timed out, since
            // this path runs from checkNextCommand.
            checkBoard(boardInfoList.get(currentBoardCheckIndex).getBoardNo());
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler checkNextCommandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkNextCommand();
        }
    };

    /**
     * 串口请求超时handler
     */
    @SuppressLint("HandlerLeak")
    private Handler sendDataTimeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every arming of this timeout follows an assignment of currentRequestData, so it is
            // set whenever this runs.
            LogUtils.d(TAG, "串口请求超时，" + "command = " + currentRequestData.getCommand() + ", boardNo = " + currentRequestData.getBoardNo() + ", cellNo = " + currentRequestData.getCellNo());
            // A board that does not answer its check is dropped from boardNumberList. The Integer
            // cast selects List.remove(Object), so board 3 is removed by value, not the element at
            // index 3.
            if (currentRequestData.isCheckHardwareCommand()) {
                if (currentRequestData.isSetCellCountCommand()) {
                    onSetCellCountCommandTimeout();
                } else {
                    // 控制板未响应，从存在列表中移除
                    boardNumberList.remove((Integer) currentRequestData.getBoardNo());
                }
            } else {
                if (onSerialPortReceiveDataListener != null) {
                    onSerialPortReceiveDataListener.onSerialPortError(currentRequestData, ErrorConstant.ERROR_SERIAL_PORT_TIMEOUT);
                }
            }
            // Moving on from a timeout keeps the queues flowing with no inter-request delay,
            // unlike the reply path, and for a board check it also advances discovery.
            checkNextCommand();
        }
    };

    /**
     * 开启串口请求超时task
     */
    private void startSendDataTimeOutTimer() {
        cancelSendDataTimeOutTimer();
        sendDataTimeOutHandler.sendEmptyMessageDelayed(0, getSerialPortTimeoutTime());
    }

    /**
     * 取消串口数据请求超时task
     */
    private void cancelSendDataTimeOutTimer() {
        sendDataTimeOutHandler.removeMessages(0);
    }

    /**
     * Each firing starts a full discovery round, and the round's end re-arms this timer, which
     * makes discovery periodic.
     */
    private Handler checkBoardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkHardware();
        }
    };

    /**
     * 开启控制板检查时间定时器
     */
    private void startCheckBoardTimer() {
        cancelCheckBoardTimer();
        checkBoardHandler.sendEmptyMessageDelayed(0, getCheckBoardDuration());
    }

    /**
     * 取消控制板检查定时器
     */
    private void cancelCheckBoardTimer() {
        checkBoardHandler.removeMessages(0);
    }

    /**
     * 计算int值得到具体的数值
     */
    protected int calculateIntValue(byte[] data, int startByteIndex, int needHandleValidLength, boolean highEnd) {
        // highEnd true reverses the slice so the range's last byte becomes most significant. From
        // {0x01,0xFF} at index 0 with length 2, false gives 511 and true gives 0xFF01 = 65281.
        // Needs startByteIndex + needHandleValidLength within data; lengths above 4 overflow int.
        byte[] valueList = new byte[needHandleValidLength];

        if (highEnd) {
            // 高字节要进行反转处理
            for (int index = 0; index < needHandleValidLength; index++) {
                valueList[index] = data[startByteIndex + needHandleValidLength - index - 1];
            }
        } else {
            for (int index = 0; index < needHandleValidLength; index++) {
                valueList[index] = data[index + startByteIndex];
            }
        }
        int result = 0;
        for (int index = 0; index < needHandleValidLength; index++) {
            // Bytes are taken unsigned, so {0x01,0xFF} gives 511.
            result = result * 256 + (valueList[index] & 0xFF);
        }
        return result;
    }

    /**
     * Empty hook for subclasses, reached only from the timeout handler.
     */
    protected void onSetCellCountCommandTimeout() {

    }
}
