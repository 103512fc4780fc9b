/*
 * Serializes request and reply traffic with control boards on one serial port:
 * sendDataToSerialPort writes a frame at once when the line is idle and queues it otherwise, and
 * each reply or timeout leads to checkNextCommand, which sends the next queued frame or marks the
 * line idle. The isCommunicating flag and currentRequestData are shared by the receive listener,
 * the Handlers and the send path, so one request at a time waits for an answer. Hardware checks
 * walk boardInfoList board by board, record the boards that reply, and repeat on a timer.
 * Subclasses build frames through checkBoard and decode replies in parseReceivedData.
 */
package com.ralnovo.standard.hardware.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.ralnovo.standard.hardware.model.BoardInfo;
import com.ralnovo.standard.hardware.model.ErrorCode;
import com.ralnovo.standard.hardware.model.ErrorConstant;
import com.ralnovo.standard.hardware.model.SerialPortCommand;
import com.ralnovo.standard.hardware.model.SerialPortRequestData;
import com.ralnovo.standard.hardware.utils.LogUtils;
import com.ralnovo.standard.hardware.utils.SerialPortUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 串口基类
 */
public abstract class SerialPortBaseService implements SerialPortService {
    // log标签
    private final String TAG = SerialPortBaseService.class.getName();

    // 串口工具类
    private SerialPortUtils serialPortUtils;

    // 发送队列，当有数据向串口发送的时候，先放入发送队列，之后会按照队列的顺序进行发送，
    // 借此来保证，当有多个指令需要向串口发送的时候，不会出现发送冲突
    private List<SerialPortRequestData> sendQueue;

    // 读取门状态的发送队列
    private List<SerialPortRequestData> readQueue;

    // 标记串口当前是否正在通信
    private boolean isCommunicating;

    // 串口指令的请求id，为了方便记录和查询，故每次发送请求时给一个请求Id，
    // 回调时，也会带回这个Id
    protected int requestId;

    // 用于存储当前请求
    protected SerialPortRequestData currentRequestData;

    // 串口指令发送超时的Handler消息标识
    private final int SERIAL_PORT_TIMEOUT_MESSAGE = 1;

    // 串口指令发送超时时间
    private final int SERIAL_PORT_TIMEOUT_TIME = 500;

    // 检测下一个指令的Handler消息标识
    private final int SERIAL_PORT_MESSAGE_DELAY_MESSAGE = 1;

    // 检测下一个指令的间隔
    private final int SERIAL_PORT_MESSAGE_DELAY_TIME = 10;

    // 两次检测串口及控制板状态之间的间隔
    private final int CHECK_BOARD_DURATION = 60 * 5 * 1000;

    // 串口指令的返回结果回调
    private OnSerialPortReceiveDataListener onSerialPortReceiveDataListener;

    // 待检测的控制板信息
    private List<BoardInfo> boardInfoList;

    // 待检测控制板的索引（是boardInfoList的索引）
    private int currentBoardCheckIndex;

    /**
     * Returns the configured list itself rather than a copy, so changes made through it alter the
     * boards that checkHardware and checkNextBoard walk.
     */
    protected List<BoardInfo> getBoardInfoList() {
        return boardInfoList;
    }

    // 记录已经检测到的控制板地址
    private List<Integer> boardNumberList;

    // 串口工具通信监听，当串口工具获得数据之后，会回调该方法，解析数据格式，记录请求结果
    private SerialPortUtils.OnDataReceiveListener onDataReceiveListener = new SerialPortUtils.OnDataReceiveListener() {
        // Called by SerialPortUtils for each block it reads. An accepted reply cancels both
        // timers, is stored on the waiting request, and then moves the queue on through the
        // delayed next-command timer rather than directly.
        @Override
        public void onDataReceive(byte[] buffer, int size) {
            // 将用于记录当前通信及日志打印的字节转换为16进制字符串
            StringBuilder stringBuffer = new StringBuilder();
            for (int index = 0; index < size; index++) {
                // Formats each byte as two unsigned hex digits, so a byte of -1 logs as 0xff. The
                // string is built even when logging is off.
                stringBuffer.append(String.format("0x%02x", buffer[index]) + " ");
            }
            if (LogUtils.logEnabled)
                LogUtils.d(TAG, "接收串口数据：" + stringBuffer.toString());

            // Only the first reply to the request on the wire, from the board it went to, is
            // taken; a late or stray one is dropped and the request's wait goes on.
            if (!isCommunicating || currentRequestData == null || currentRequestData.getReceiveDataLength() > 0
                    || (buffer[0] & 0xFF) != (currentRequestData.getBoardNo() & 0xFF)) {
                // Returning here leaves both timers running, so the waiting request still ends
                // either by a matching reply or by the timeout handler.
                return;
            }
            // 取消超时检测
            cancelSendDataTimeOutTimer();
            // 取消检测下一个指令的定时器
            cancelCheckNextCommandTimer();

            if (currentRequestData != null) {
                // Stores the reply on the same object that sendDataToSerialPort returned to the
                // caller, so the caller's request carries the result.
                currentRequestData.setReceiveData(buffer);
                currentRequestData.setReceiveDataLength(size);
                // A second byte of 0x09 marks an error frame. Its sixth byte chooses the error: 1
                // gives ERROR_SERIAL_PORT_COMM_BREAK, and any other value gives
                // ERROR_SERIAL_PORT_OFFLINE. Such frames skip parsing and board registration.
                if (currentRequestData.getReceiveData()[1] == (byte) 0x09) {
                    ErrorCode errorCode;
                    // 串口发生故障，上报系统故障
                    if (currentRequestData.getReceiveData()[5] == 1) {
                        errorCode = ErrorConstant.ERROR_SERIAL_PORT_COMM_BREAK;
                    } else {
                        errorCode = ErrorConstant.ERROR_SERIAL_PORT_OFFLINE;
                    }
                    // Error frames go to onSerialPortError for every kind of request, hardware
                    // checks included, and are never passed to onSerialPortReceiveData.
                    onSerialPortReceiveDataListener.onSerialPortError(
                            currentRequestData, errorCode);
                } else {
                    // 将响应数据进行解析
                    parseReceivedData(currentRequestData);
                    // 如果当前是检测串口状态的指令
                    if (currentRequestData.isCheckHardwareCommand()) {
                        // 如果没有检测到过该串口，则将串口添加到检测到的控制板集合
                        if (!boardNumberList.contains(
                                currentRequestData.getBoardNo())) {
                            // A board is registered only from a non-error reply to a hardware
                            // check. The contains test keeps each board number in the list once.
                            boardNumberList.add(currentRequestData.getBoardNo());
                        }
                    } else {
                        // 回调
                        if (onSerialPortReceiveDataListener != null)
                            onSerialPortReceiveDataListener.onSerialPortReceiveData(currentRequestData);
                    }
                }
            }
            // 启动检测下一个指令的定时器，所有下一个指令启动的动作
            // 都通过该handler来完成，目的是添加一定的延迟
            startCheckNextCommandTimer();
        }
    };

    /**
     * Bound to the Looper of the thread that constructs the service. After the inter-command gap
     * it runs checkNextCommand, which is the only way an accepted reply leads to the next send.
     */
    @SuppressLint("HandlerLeak")
    private Handler checkNextCommandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkNextCommand();
        }
    };

    @Override
    public boolean checkBoardExist(int boardNo) {
        // Answers from boardNumberList, which grows when a board replies to a hardware check and
        // shrinks when a plain check times out, so the result reflects the latest replies.
        return boardNumberList.contains(boardNo);
    }

    /**
     * 设置发送指令后，发现超时应执行的操作
     */
    @SuppressLint("HandlerLeak")
    private Handler sendDataTimeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs getSerialPortTimeoutTime() milliseconds after a frame is written, unless a
            // matching reply removed the message first. currentRequestData is the request that
            // went unanswered, and afterwards the handler moves on at once, without the
            // inter-command gap.
            LogUtils.d(TAG, "串口请求超时，command = " + currentRequestData.getCommand()
                    + ", boardNo = " + currentRequestData.getBoardNo() + ", cellNo = "
                    + currentRequestData.getCellNo());

            // Ordinary commands report ERROR_SERIAL_PORT_TIMEOUT to the listener. Hardware checks
            // report nothing here; they either run the set-cell-count hook or drop the board from
            // the detected list.
            if (!currentRequestData.isCheckHardwareCommand()) {
                if (onSerialPortReceiveDataListener != null) {
                    ErrorCode errorCode = ErrorConstant.ERROR_SERIAL_PORT_TIMEOUT;
                    // The timeout error carries the board and cell of the unanswered request.
                    errorCode.setBoardNo(currentRequestData.getBoardNo());
                    errorCode.setCellNo(currentRequestData
                            .getCellNo());
                    onSerialPortReceiveDataListener
                            .onSerialPortError(
                                    currentRequestData
                                    , errorCode);
                }
            } else {
                // The hook is empty by default, and for this kind of check it takes the place of
                // removing the board.
                if (currentRequestData.isSetCellCountCommand()) {
                    onSetCellCountCommandTimeout();
                } else {
                    // Integer.valueOf selects List.remove(Object), which removes the board number
                    // itself. Passing the plain int would remove by index instead.
                    boardNumberList.remove(Integer.valueOf(currentRequestData.getBoardNo()));
                }
            }
            // 超时之后，继续检测下一条指令
            checkNextCommand();
        }
    };

    /**
     * 设置格口数量指令超时时的处理，由子类按需实现
     */
    protected void onSetCellCountCommandTimeout() {
    }

    /**
     * 检测硬件状态的Handler，用于定期检测串口通信板的在线状态
     */
    private Handler checkBoardHandler = new Handler() {
        // Fires once for each scheduled round, getCheckBoardDuration() after the previous round
        // ended, and restarts detection from the first board.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 开始驱动串口工具检测硬件在线状态
            checkHardware();
        }
    };

    /**
     * The default gap between detection rounds is 60 × 5 × 1000 = 300000 ms, which is five
     * minutes.
     */
    protected int getCheckBoardDuration() {
        return CHECK_BOARD_DURATION;
    }

    /**
     * Read each time a next-command gap is scheduled, after a reply has been stored, so an
     * override can pick the gap from currentRequestData, as SerialPortServiceV3 does.
     */
    protected int getSerialPortDelayTime() {
        return SERIAL_PORT_MESSAGE_DELAY_TIME;
    }

    /**
     * Read each time a frame is written. The default is 500 ms.
     */
    protected int getSerialPortTimeoutTime() {
        return SERIAL_PORT_TIMEOUT_TIME;
    }

    /**
     * 判断是否需要上报控制板不在线
     */
    protected boolean needUploadBoardUnExist() {
        return true;
    }

    /**
     * 判断接受数据，是否需要上报达到最大长度报警
     */
    protected boolean needReportWhenReceivedMaxLength() {
        // Read once, in the constructor, and handed to SerialPortUtils. The base class returns
        // false.
        return false;
    }

    /**
     * 获取串口管理器检测到的设备
     *
     * @return 检测到的控制板地址
     */
    @Override
    public List<Integer> getBoardNumberList() {
        // Returns the live detection list, not a copy, so it keeps changing as later checks reply
        // or time out.
        return boardNumberList;
    }

    /**
     * 停止串口通信，应该在退出程序时，结束通信
     */
    @Override
    public void stop() {
        // 关闭串口
        serialPortUtils.closeSerialPort();
        // 取消超时检测
        cancelSendDataTimeOutTimer();
        // 取消检测串口状态
        cancelCheckBoardTimer();
        // 取消检测下一个指令的定时器
        cancelCheckNextCommandTimer();
    }

    /**
     * The receive listener is attached before the port opens. boardNumberList exists before the
     * first check can reply, and checkHardware, when requested, runs last. That call reaches the
     * abstract checkBoard from inside this constructor, so the subclass override runs before the
     * subclass constructor body.
     */
    public SerialPortBaseService(OnSerialPortReceiveDataListener onSerialPortReceiveDataListener,
                                 String serialPortPath, int baudRate,
                                 List<BoardInfo> boardInfoList, boolean checkBoard) {
        this.onSerialPortReceiveDataListener = onSerialPortReceiveDataListener;
        this.boardInfoList = boardInfoList;
        serialPortUtils = new SerialPortUtils();
        // 设置串口工具是否需要上报接受数据大于最大长度报警
        serialPortUtils.setNeedReportWhenReceivedMaxLength(needReportWhenReceivedMaxLength());
        // 设置串口数据接收监听
        serialPortUtils.setOnDataReceiveListener(onDataReceiveListener);
        sendQueue = new ArrayList<>();
        readQueue = new ArrayList<>();
        this.onSerialPortReceiveDataListener = onSerialPortReceiveDataListener;
        // 初始化串口工具，打开相应串口
        try {
            serialPortUtils.openSerialPort(serialPortPath, baudRate);
        } catch (UnknownError e) {
            // An UnknownError from opening is reported to the listener as
            // ERROR_SERIAL_PORT_DESTROY with no request. It is then rethrown as a new
            // UnknownError, so construction fails and no check starts.
            onSerialPortReceiveDataListener.onSerialPortError
                    (null, ErrorConstant.ERROR_SERIAL_PORT_DESTROY);
            throw new UnknownError("串口打开失败");
        }
        // Created before the first check is sent, because the receive listener and checkBoardExist
        // read it.
        boardNumberList = new ArrayList<>();
        // 开始第一次检测串口及硬件状态
        if (checkBoard)
            checkHardware();
    }

    /**
     * 根据Handler定义的整型标识启动检测下一个请求
     * 使不同请求之间相隔开一定的时间
     */
    private void startCheckNextCommandTimer() {
        // Removing first keeps at most one next-command message pending, so two replies in quick
        // succession still start only one send.
        cancelCheckNextCommandTimer();
        checkNextCommandHandler.sendEmptyMessageDelayed(SERIAL_PORT_MESSAGE_DELAY_MESSAGE, getSerialPortDelayTime());
    }

    /**
     * 根据Handler定义的整型标识删除检测下一个请求定时器
     */
    private void cancelCheckNextCommandTimer() {
        // Removes only what=1 messages on this handler. The timeout and board-check timers use
        // what=0, each on its own handler, so these cancels never touch one another.
        checkNextCommandHandler.removeMessages(SERIAL_PORT_MESSAGE_DELAY_MESSAGE);
    }

    /**
     * 向串口发送数据，这里区分了直接向串口发送数据和加入发送队列
     *
     * @param sendData          发起待发送的byte数组
     * @param boardNo           待发送指令所针对的控制板编号
     * @param cellNo            待发送指令所针对的格口编号
     * @param serialPortCommand 待发送指令类型
     * @return 生成的请求对象
     */
    protected
    SerialPortRequestData sendDataToSerialPort(byte[] sendData,
                                               int boardNo,
                                               int cellNo,
                                               SerialPortCommand serialPortCommand) {
        // 根据待发送指令及目标信息，根据相应的请求类型，生成目标对象
        SerialPortRequestData serialPortRequestData
                = new SerialPortRequestData(serialPortCommand);
        // 设置请求Id
        serialPortRequestData.setRequestId(requestId);
        // 设置请求对应的发送数据
        serialPortRequestData.setSendData(sendData);
        // 设置请求对应的控制板
        serialPortRequestData.setBoardNo(boardNo);
        // 设置请求对应的控制板格口
        serialPortRequestData.setCellNo(cellNo);

        // 当前没有正在进行的通信时直接发送，否则加入队列
        if (!isCommunicating) {
            // The flag is raised before writing, so any request made before this one ends is
            // queued rather than written over it.
            isCommunicating = true;
            currentRequestData = serialPortRequestData;
            serialPortUtils.sendSerialPort(sendData, serialPortCommand);

            // 启动超时检测
            startSendDataTimeOutTimer();
        } else {
            // Door-status reads wait in readQueue, which checkNextCommand drains only when
            // sendQueue is empty. A read queued before a door command is therefore sent after it.
            if (serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_READ_DOOR_STATUS
                    || serialPortRequestData.getCommand() == SerialPortCommand.COMMAND_READ_ALL_DOOR_STATUS) {
                readQueue.add(serialPortRequestData);
            } else {
                // 将指令加入发送队列
                sendQueue.add(serialPortRequestData);
            }
        }
        // 自增请求Id，当请求Id超过20000时，将其从0开始
        requestId++;
        // Ids run from 0 to 20000. After id 20000 is assigned, the counter reaches 20001 and
        // resets to 0, so ids repeat every 20001 requests.
        if (requestId > 20000) {
            requestId = 0;
        }
        return serialPortRequestData;
    }

    /**
     * 检测下一条指令
     */
    private void checkNextCommand() {
        // 检测当前控硬件状态指令
        if (currentRequestData != null && currentRequestData.isCheckHardwareCommand()) {
            // 检测下一个控制板硬件状态
            checkNextBoard();
        }
        // 当队列有数据待发送，从发送队列中获取第一条指令
        if (sendQueue.size() > 0) {
            // 获取队列中第一条指令的数据
            SerialPortRequestData serialPortRequestData = sendQueue.get(0);
            // 将第一条指令从发送队列中移除
            sendQueue.remove(0);
            // 向串口工具发送指令
            sendNextDataToSerialPort(serialPortRequestData);
        } else if (readQueue.size() > 0) {
            // 获取队列中第一条指令的数据
            SerialPortRequestData serialPortRequestData = readQueue.get(0);
            // 将第一条指令从发送队列中移除
            readQueue.remove(0);
            // 向串口工具发送指令
            sendNextDataToSerialPort(serialPortRequestData);
        } else {
            // 将串口通信标志置为false
            isCommunicating = false;
        }
    }

    /**
     * 计算CRC校验和
     *
     * @param sendData 发送给串口的数据，不含CRC校验位
     * @param length   待计算的字节长度，不能超过sendData的长度
     * @return 剔除CRC校验位数据的校验和，int，具体占位情况需要按规则自行拆分
     */
    protected int calculateCrc(byte[] sendData, int length) {
        // Computes the Modbus RTU CRC-16. It starts at 0xFFFF, and for each byte XORs the byte in
        // and then shifts right eight times, XOR-ing 0xA001 whenever the dropped bit was 1. The
        // result stays within 16 bits, and with length 0 it is 0xFFFF.
        int crc = 0xFFFF; // 16位，初始默认值全部是1
        int check = 0x0000; // 16位最低位的检测数据
        int operationCode = 0xA001; //多项式码的简化形式

        for (int i = 0; i < length; i++) {
            // A byte of -1 (0xFF) is XOR-ed in as 255, not as a sign-extended int, which would
            // flip the upper bits of crc.
            byte item = sendData[i];
            // 按位进行异或，java中没有moudbus-RTU协议中的无符号整形，
            // 因此在运算时，将一个字节转换为一个无符号整数再进行计算
            crc ^= (item >= 0 ? (int) item : 256 + item);
            for (int index = 0; index < 8; index++) {
                // 获取最右侧位的值
                check = (crc & 0x00000001);
                // 当最右侧位的值为1的时候，右移一位并和多项式码进行异或运算
                if (check > 0) {
                    // Shifting right and XOR-ing the reflected polynomial 0xA001 is the bitwise
                    // form of the CRC-16 division, processing the least significant bit first.
                    crc = ((crc >> 1) ^ operationCode);
                } else {
                    crc = (crc >> 1);
                } // if - else
            } // for - each bit
        } // for - each item
        return crc;
    }

    /**
     * 按照modbus-RTU校验位传输规则，将CRC校验的int类型转换为2个字节的byte数组
     *
     * @param sendData  发送给串口的数据，不含CRC校验位
     * @param length    待计算的字节长度，不能超过sendData的长度
     * @param isBigEnd  true表示高位在前，低位在后(大端)，反之则小端
     * @return 对应的byte数组
     */
    protected byte[] convertCrcToBytes(byte[] sendData, int length, boolean isBigEnd) {
        // Combines the two steps. SerialPortServiceV3 passes isBigEnd false, which puts the low
        // CRC byte first, the order Modbus RTU sends it in.
        int crc = calculateCrc(sendData, length);
        return convertIntToByte(crc, isBigEnd);
    }

    /**
     * 将int数值转换为两个byte字节并返回byte数组.<br/>
     * 例如：将５１２转换为大端Big-Endian字节序
     * 则返回的数组是02 00.
     *
     * @param value    需要转换的数值
     * @param isBigEnd 大端<code>true</code>.<br/>小端<code>false</code>.
     * @return 按大端还是小端排列的byte型数组
     */
    protected byte[] convertIntToByte(int value, boolean isBigEnd) {
        byte[] result = new byte[2];
        // subEND receives the high byte (value / 256) and subHIGH the low byte. Index 0 gets the
        // high byte when isBigEnd is true, and index 1 gets it otherwise.
        int subEND = isBigEnd ? 0 : 1;
        int subHIGH = isBigEnd ? 1 : 0;
        // Example 0xA1B2 (41394): 41394 / 256 = 161, which is above 127, so it is stored as 161 -
        // 256 = -95 (0xA1). 41394 % 256 = 178 is stored as -78 (0xB2). Little-endian gives B2 A1
        // and big-endian gives A1 B2. The subtraction gives the same byte a plain cast would.
        result[subEND]  = (byte) (value / 256 > 127 ?
                (byte) (value / 256 - 256) : (byte) (value / 256));
        result[subHIGH] = (byte) (value % 256 > 127 ?
                (byte) (value % 256 - 256) :(byte) (value % 256));
        return result;
    }


    /**
     * 将多个字节的数据进行合并，转换为一个int数字
     *
     * @param receiveData           串口返回的数据
     * @param startIndex            用于计算的第一个字节在receiveData中的位置
     * @param length                参与计算的字节数，不得大于4
     * @param isHightFormerLowLater 为true时按低位在前、高位在后处理，反之则高位在前
     * @return 计算出来的十进制数字
     */
    protected int calculateIntValue(byte[] receiveData, int startIndex, int length, boolean isHightFormerLowLater) {
        // For bytes 01 02 at startIndex, true gives 0x0201 = 513 and false gives 0x0102 = 258.
        // Each byte is added unsigned, and a length above 4 overflows int.
        byte[] bytes = new byte[length];
        if (isHightFormerLowLater) {
            for (int index = 0; index < length; index++) {
                // This is a reversed copy. For length 2 at startIndex s, bytes[0] = receiveData[s
                // + 1] and bytes[1] = receiveData[s], so the later byte becomes the most
                // significant.
                bytes[index] = receiveData[startIndex + length - index - 1];
            }
        } else {
            for (int index = 0; index < length; index++) {
                bytes[index] = receiveData[index + startIndex];
            }
        }
        int byteValue = 0;
        for (int index = 0; index < length; index++) {
            byteValue = byteValue * 256 + (bytes[index] & 0xFF);
        }
        return byteValue;
    }

    /**
     * 开始向串口驱发指令，但是发现超过指定时间未收到返回值应该做的操作
     */
    private void startSendDataTimeOutTimer() {
        // 取消原有定时器
        cancelSendDataTimeOutTimer();
        // 延迟发送超时消息
        sendDataTimeOutHandler.sendEmptyMessageDelayed(0, getSerialPortTimeoutTime());
    }

    /**
     * 取消当前超时定时器
     */
    private void cancelSendDataTimeOutTimer() {
        // Removes the pending what=0 timeout message. This happens when a matching reply arrives,
        // before each new timeout is armed, and on stop.
        sendDataTimeOutHandler.removeMessages(0);
    }

    /**
     * 取消检测控制板的定时器
     */
    private void cancelCheckBoardTimer() {
        // Needed on stop, because the end of every detection round posts a new round message.
        checkBoardHandler.removeMessages(0);
    }

    /**
     * 发送队列中的下一条指令
     */
    private void sendNextDataToSerialPort
    (SerialPortRequestData serialPortRequestData) {
        // Follows the same steps as the direct path in sendDataToSerialPort: mark the line busy,
        // make the request current, write it, then arm the timeout. A request taken from a queue
        // keeps the id it got when it was queued.
        isCommunicating = true;
        currentRequestData = serialPortRequestData;
        serialPortUtils.sendSerialPort
                (serialPortRequestData.getSendData(), serialPortRequestData.getCommand());
        // 启动超时检测
        startSendDataTimeOutTimer();
    }

    /**
     * 一轮检测结束后，按getCheckBoardDuration()的间隔启动下一轮控制板检测
     */
    private void startCheckBoardTimer() {
        // Called only when a round ends, so rounds repeat getCheckBoardDuration() after each end,
        // not at fixed times. An outside checkHardware call does not reset this timer.
        cancelCheckBoardTimer();
        // 延迟发送检测消息
        checkBoardHandler.sendEmptyMessageDelayed(0, getCheckBoardDuration());
    }

    /**
     * 检测下一个控制板状态
     */
    private void checkNextBoard() {
        // Runs after each reply or timeout of a hardware check. With three boards, checkHardware
        // checks index 0, this method raises the index to 1 and then 2, and when it reaches 3 the
        // round ends.
        currentBoardCheckIndex ++;
        // 当检测的control索引大于等于共有的control数量时，表示本轮对于所有control的检测均已结束
        if (currentBoardCheckIndex >= boardInfoList.size()) {
            // Missing boards are reported only when the counts differ. Each configured board for
            // which checkBoardExist is false gets its own ERROR_SERIAL_PORT_INIT carrying its
            // board number, passed with the last check request.
            if (boardNumberList.size() != boardInfoList.size()) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int index = 0; index < boardInfoList.size(); index++) {
                    if (!checkBoardExist(boardInfoList.get(index).getBoardNo())) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(boardInfoList.get(index).getBoardNo());
                        stringBuilder.append("号");
                        stringBuilder.append("控制板");
                        if (onSerialPortReceiveDataListener != null) {
                            ErrorCode errorCode = ErrorConstant.ERROR_SERIAL_PORT_INIT;
                            errorCode.setBoardNo(boardInfoList.get(index).getBoardNo());
                            onSerialPortReceiveDataListener
                                    .onSerialPortError(currentRequestData, errorCode);
                        }
                    }
                }
                stringBuilder.append("不在线");
            }
            // 启动下一轮检测任务
            startCheckBoardTimer();
            // onBoardChecked receives the live boardNumberList after the next round has already
            // been scheduled.
            if (onSerialPortReceiveDataListener != null)
                onSerialPortReceiveDataListener.onBoardChecked(boardNumberList);
        } else {
            // isCommunicating is still true here, so this check is appended to sendQueue.
            // checkNextCommand then sends the head of sendQueue, which is this check only if
            // nothing else was waiting.
            checkBoard(boardInfoList.get(currentBoardCheckIndex).getBoardNo());
        }
    }

    /**
     * 检测硬件是否在线
     */
    @Override
    public void checkHardware() {
        // 控制板列表为空时直接返回
        if (boardInfoList.size() == 0){
            return;
        }
        // 重置当前控制板检测的索引为0
        currentBoardCheckIndex = 0;
        // Starts a round at index 0. If another request is in flight, the check is queued in
        // sendQueue and the round continues after it.
        checkBoard(boardInfoList.get(currentBoardCheckIndex).getBoardNo());
    }

    /**
     * 不同串口板检测是否在线的协议不同，需要在不同串口中分别设定。
     */
    protected abstract void checkBoard(int boardNo);

}
