/*
 * Opens a serial device, writes outgoing frames and gathers incoming bytes on a background thread
 * into one shared 2048-byte buffer. Each send clears that buffer and schedules a report 30 ms
 * later through readHandler. When early reporting is enabled, the read thread reports as soon as 7
 * bytes have gathered. reportReceivedData hands the bytes to the single listener, cancels any
 * pending delayed report and clears the count, so the same bytes are not reported twice.
 * openSerialPort must run before any send, and the listener must be set before data arrives, since
 * neither is null-checked.
 */
package net.zenretia.hardware.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortFinder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.zenretia.hardware.utils.LogUtils;

public class SerialPortUtils {

    private static final String TAG = "SerialPortUtils";

    public boolean serialPortStatus = false;        //是否打开串口标志
    public String data_;                            //打印数据缓冲区
    /**
     * The read loop runs while this is false; openSerialPort clears it before starting the thread
     * and closeSerialPort sets it to end the loop.
     */
    public boolean threadStatus;                    //线程状态，为了安全终止线程

    public SerialPort serialPort = null;            //串口类
    public InputStream inputStream = null;          //输入流
    public OutputStream outputStream = null;         //输出流

    private boolean needReportWhenReceivedMaxLength;

    //默认为数据长度2048字节
    byte[] realReceivedData = new byte[2048];
    /**
     * Number of valid bytes at the front of realReceivedData; it is reset by each send, by each
     * report and when a read would overflow the buffer.
     */
    private int realSize = 0;

    /**
     * Set to false on each send; reportReceivedData does nothing while it is true.
     */
    private boolean isReceived;

    /**
     * 通过SerialPortFinder来获取设备中的串口
     */
    public static String[] getAllDevices() {
        //得到所有的串口
        SerialPortFinder serialPortFinder = new SerialPortFinder();
        String[] mEntryValues = serialPortFinder.getAllDevicesPath();

        for (int i = 0; i < mEntryValues.length; i++) {
            Log.d(TAG, "No." + (i + 1) + " = " + mEntryValues[i]);
        }
        return mEntryValues;
    }

    public void setNeedReportWhenReceivedMaxLength(boolean needReportWhenReceivedMaxLength) {
        this.needReportWhenReceivedMaxLength = needReportWhenReceivedMaxLength;
    }


    /**
     * 串口打开函数
     *
     * @param serialName 串口号
     * @param baudrate   波特率
     */
    public SerialPort openSerialPort(String serialName, int baudrate) {
        try {
            // If opening throws, no reader thread starts and the field's earlier value is
            // returned, which is null until a port has opened.
            serialPort = new SerialPort(new File(serialName), baudrate, 0);

            //串口状态为已打开
            serialPortStatus = true;
            //线程状态
            threadStatus = false; //线程启动

            //获取打开的串口中的输入输出流，以便于串口数据的收发
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();

            new ReadThread().start();//开始线程监控是否有数据要接收

        } catch (IOException e) {
            Log.e(TAG, "openSerialPort: 打开串口异常：" + e.toString());
            return serialPort;
        }
        Log.d(TAG, "openSerialPort: 打开串口:" + serialName + ", 波特率：" + baudrate);

        return serialPort;
    }

    /**
     * 关闭串口
     */
    public void closeSerialPort() {
        try {
            // An IOException from either close skips the steps after it, so the status flags keep
            // their open values.
            inputStream.close();
            outputStream.close();
            serialPortStatus = false;
            threadStatus = true; //线程状态
            serialPort.close();

        } catch (IOException e) {
            Log.e(TAG, "closeSerialPort: 关闭串口异常：" + e.toString());
            return;
        }
        Log.d(TAG, "closeSerialPort: 关闭串口成功");
    }

    /**
     * 发送串口数据函数
     *
     * @param sSendData 数据
     */
    public void sendSerialPort(String sSendData) {
        Log.d(TAG, "sendSerialPort: 发送数据");
        byte[] sendData;
        // getBytes() encodes with the platform default charset.
        sendData = sSendData.getBytes();    //string型数据转换为byte
        sendSerialPort(sendData);
    }


    /**
     * 独立的发送方法，不记录发送日志，接收数据由读取线程处理
     *
     * @param sSendData 要发送的数据
     */
    public void sendDataFromMeiTuan(String sSendData) {
        try {
            // Follows the byte-array send without logging: clear the count, schedule the 30 ms
            // report, then write.
            realSize = 0;

            readHandler.sendEmptyMessageDelayed(0, 30);
            isReceived = false;

            outputStream.write(sSendData.getBytes());
            outputStream.flush();//清空缓冲区，不影响后面的数据读写
        } catch (IOException e) {
            Log.e(TAG, "sendDataFromMeiTuan: 串口数据发送失败：" + e.toString());
        }
    }

    /**
     * 发送串口数据
     *
     * @param sendData 要发送的串口数据
     */
    public void sendSerialPort(byte[] sendData) {
        try {
            data_ = new String(sendData);

            // An empty array writes nothing and schedules no report.
            if (sendData.length > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < sendData.length; i++) {
                    stringBuffer.append(String.format("0x%02x", sendData[i]) + " ");
                }
                if (LogUtils.logEnabled) {
                    LogUtils.d(TAG, "发送串口数据：" + stringBuffer.toString());
                }
                // Clearing the count before writing makes the reply start at index 0; the delayed
                // report then hands over whatever arrived within 30 ms unless the read thread has
                // already reported it.
                realSize = 0;

                readHandler.sendEmptyMessageDelayed(0, 30);
                isReceived = false;

                outputStream.write(sendData);
                outputStream.flush();//清空缓冲区，不影响后面的数据读写
            }
        } catch (IOException e) {
            Log.e(TAG, "sendSerialPort: 串口数据发送失败：" + e.toString());
        }
    }

    /**
     * Gathers chunks and reports once 100 ms pass without a new chunk; each init or reStart call
     * resets the timer.
     */
    public class SendRunnable implements Runnable {
        private byte[] lastBuffer;
        int time = 0;
        boolean work = true;
        private int lastBufferLength;

        public void init(byte[] buffer, final int size) {
            // The first call keeps the given array itself; later calls build a new array that
            // holds the earlier bytes followed by the first size bytes of buffer.
            if (lastBuffer == null) {
                lastBuffer = buffer;
            } else {
                lastBufferLength = lastBuffer.length;
                byte[] buffer2 = new byte[lastBufferLength + size];
                System.arraycopy(lastBuffer, 0, buffer2, 0, lastBufferLength);
                System.arraycopy(buffer, 0, buffer2, lastBufferLength, size);
                lastBuffer = null;
                lastBuffer = buffer2;
                buffer2 = null;
            }
            work = true;
            time = 0;
        }

        public void reStart() {
            work = true;
            time = 0;
        }

        public void stop() {
            work = false;
            time = 0;
        }

        public void reset() {
            work = false;
            time = 0;
            lastBuffer = null;
        }

        @Override
        public void run() {
            // Ticks every 20 ms, even when interrupted, so five quiet ticks reach 100; reset then
            // clears work, which ends the loop after the shared buffer is reported.
            while (work) {
                try {
                    Thread.sleep(20);
                    time += 20;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (time >= 100) {
                    byte[] buffer2 = lastBuffer;
                    reset();
                    reportReceivedData();
                }
            }
        }

    }

    // 发送后延时上报接收到的数据
    private Handler readHandler = new Handler() {
        // A Handler created with no arguments binds to the Looper of the thread that builds this
        // object, so delayed reports run on that thread, and that thread must have a Looper.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            reportReceivedData();
        }
    };

    //report when received data
    private synchronized void reportReceivedData() {
        // With a zero count there is nothing to send, so a delayed message that arrives after an
        // early report does nothing.
        if (isReceived || realSize == 0) {
            return;
        }
        //移除待处理的延时上报消息
        readHandler.removeMessages(0);

        // The listener gets the shared array, not a copy, and must use the first size bytes during
        // the call, because the count resets right after and later reads overwrite the array.
        onDataReceiveListener.onDataReceive(realReceivedData, realSize);
        realSize = 0;
    }


    /**
     * 线程：读取串口接收数据
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!threadStatus) {
                // Each read fills a fresh 1024-byte chunk; a size of zero or less is skipped.
                byte[] buffer = new byte[1024];
                try {
                    int size = inputStream.read(buffer);
                    if (size <= 0)    //串口没有数据，返回size=0
                    {
                        continue;
                    }

                    // The buffer is shared with the report on the main thread, so both hold
                    // this object's lock; a run that would overflow it starts it again.
                    synchronized (SerialPortUtils.this) {
                        if (realSize + size > realReceivedData.length) {
                            realSize = 0;
                        }
                        System.arraycopy(buffer, 0, realReceivedData, realSize, size);
                        realSize += size;

                        //收到至少7个字节时立即上报
                        if (realSize >= 7 && needReportWhenReceivedMaxLength) {
                            // Example: an 8-byte reply arriving as two 4-byte chunks is reported
                            // after the second chunk with size 8; the synchronized call re-enters
                            // the lock this thread already holds.
                            reportReceivedData();
                        }
                    }

                } catch (IOException e) {
                    LogUtils.e(TAG, "run: 数据读取异常：" + e.toString());
                    // A read error ends the thread, and reading resumes only when openSerialPort
                    // starts a new one.
                    break;
                }
            }
        }
    }

    //数据接收监听器
    public OnDataReceiveListener onDataReceiveListener = null;

    public interface OnDataReceiveListener {
        void onDataReceive(byte[] buffer, int size);
    }

    public void setOnDataReceiveListener(OnDataReceiveListener dataReceiveListener) {

        // Replaces any earlier listener, so only one receives data.
        onDataReceiveListener = dataReceiveListener;
    }
}
