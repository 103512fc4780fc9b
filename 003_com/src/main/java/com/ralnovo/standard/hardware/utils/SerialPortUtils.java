/*
 * Wraps one serial port: openSerialPort opens the device, takes its streams and starts a
 * ReadThread that appends each incoming chunk to realReceivedData. sendSerialPort clears that
 * buffer, arms a 30 ms handler message and marks the exchange as unanswered before writing, so
 * reportReceivedData passes the first chunk read afterwards straight to the listener. Later chunks
 * stay buffered unless byte 1 equals 9, and the next send discards them. closeSerialPort closes
 * the streams and sets threadStatus so the reader loop stops.
 */
package com.ralnovo.standard.hardware.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import android_serialport_api.SerialPort;
import android_serialport_api.SerialPortFinder;

import com.ralnovo.standard.hardware.model.SerialPortCommand;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortUtils {
    private final static String TAG = "SerialPortUtils";
    /**
     * Lists the device paths found by SerialPortFinder and logs each with a 1-based number.
     */
    public static String[] getAllDevices() {
        SerialPortFinder serialPortFinder = new SerialPortFinder();

        String[] allDevices = serialPortFinder.getAllDevicesPath();

        for (int i = 0; i < allDevices.length; i++) {
            Log.d(TAG,"No."+(i+1) + " = " + allDevices[i]);
        }

        return allDevices;
    }
    /*----------------------------------串口信息类----------------------------------*/
    public String data_;
    public boolean serialPortStatus = false; //是否打开串口标志
    /**
     * True tells the reader loop to stop; it is false while the port is open.
     */
    public boolean threadStatus; //线程状态，为了安全终止线程
    private boolean needReportWhenReceivedMaxLength;

    public void setNeedReportWhenReceivedMaxLength(boolean needReportWhenReceivedMaxLength) {
        this.needReportWhenReceivedMaxLength = needReportWhenReceivedMaxLength;
    }

    /*
        serialPort :串口设备，
        inputStream :输入数据流
        outputStream ：输出数据流
     */
    public SerialPort serialPort = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;

    /*----------------------------------串口操作方法封装类----------------------------------*/

    /**
     * 串口初始化方法
     *
     * @param port 串口号
     * @param iBaudRate 波特率
     * @return 串口设备对象
     */

    public SerialPort openSerialPort(String port, int iBaudRate) {
        try {
            serialPort = new SerialPort(new File(port), iBaudRate, 0);
            serialPortStatus = true;
            threadStatus = false; //线程状态

            //获取打开的串口中的输入输出流，以便于串口数据的收发
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();

            // The reader starts only after both streams are taken, since its loop reads
            // inputStream straight away.
            new ReadThread().start(); //开启读取数据的线程
        } catch (IOException e) {
            Log.e(TAG, "openSerialPort: 打开串口异常：" + e.toString());
            // On IOException no reader starts, and the current field value comes back, null if no
            // port was ever opened.
            return serialPort;
        }
        Log.d(TAG, "openSerialPort: 打开串口:" + port + ", 波特率：" + iBaudRate);
        return serialPort;
    }

    /**
     * 关闭串口的方法
     */
    public void closeSerialPort() {
        try {
            inputStream.close();
            outputStream.close();
            serialPortStatus = false;
            // The reader checks this flag only between reads.
            threadStatus = true; //线程状态

            serialPort.close();
        } catch (IOException e) {
            Log.e(TAG, "closeSerialPort: 关闭串口异常：" + e.toString());
            return;
        }
        Log.d(TAG, "closeSerialPort: 关闭串口成功");
    }

    /**
     * 发送串口方法
     *
     * @param sendData 数据片段组合起来的byte数据，待发送数据内容
     */
    public void sendSerialPort(byte[] sendData, SerialPortCommand command) {
        try {
            data_ = new String(sendData);
            // Empty data or an unopened port sends nothing and arms no timer.
            if (sendData.length > 0 && outputStream != null) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < sendData.length; i++) {
                    sb.append(String.format("0x%02x", sendData[i]) + " ");
                }
                if (LogUtils.logEnabled) {
                    LogUtils.d(TAG, "command:" + command + "发送串口数据：" + sb.toString());
                }
                // The reset, timer and flag come before the write, so a reply read right after it
                // counts as the first chunk of this exchange.
                realSize = 0;
                // The message makes reportReceivedData run once more on the handler's thread; if
                // nothing is buffered by then, neither branch acts.
                readHandler.sendEmptyMessageDelayed(0, 30);
                isReceived = false;
                outputStream.write(sendData);
                outputStream.flush();
            }

        } catch (IOException e) {
            Log.e(TAG, "sendSerialPort: 串口数据发送失败：" + e.toString());
        }
    }

    /**
     * 串口读取数据类
     */
    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();

            while(!threadStatus) { //循环不断的读取数据
                // A fresh chunk buffer for each read; only the first size bytes are copied on.
                byte[] readBuffer = new byte[2048];

                try {
                    int size = inputStream.read(readBuffer); //读取数据
                    if (size > 0) { //有返回数据
                        // Each chunk goes after the bytes already held; a run that would overflow
                        // the buffer starts it again. The report timer on the main thread shares
                        // the buffer, so both hold this object's lock.
                        synchronized (SerialPortUtils.this) {
                            if (realSize + size > realReceivedData.length) {
                                realSize = 0;
                            }
                            System.arraycopy(readBuffer, 0, realReceivedData, realSize, size);
                            realSize += size;
                            reportReceivedData();
                        }

                    }
                } catch (IOException e) {
                    LogUtils.e(TAG,  "run: 数据读取异常：" + e.toString());
                    break;
                }
            }
        }
    }

    /**
     * Bytes gathered since the last report or send; realSize counts the valid ones.
     */
    byte[] realReceivedData = new byte[2048];
    private int realSize = 0;

    /**
     * Runs under this object's lock from both the reader and the handler. The listener gets the
     * shared buffer itself, and the next chunk is copied over it from index 0. Both branches
     * cancel the pending timer message and reset realSize.
     */
    private synchronized void reportReceivedData() {
        // Byte 1 equal to 9 forces a report even after the exchange was answered; otherwise only
        // the first data after a send is reported.
        if (realSize != 0 && realReceivedData[1] == 9) {
            readHandler.removeMessages(0);
            onDataReceiveListener.onDataReceive(realReceivedData, realSize);
            realSize = 0;
            isReceived = true;
        } else if (!isReceived && realSize != 0) {
            readHandler.removeMessages(0);
            onDataReceiveListener.onDataReceive(realReceivedData, realSize);
            realSize = 0;
            isReceived = true;
        }
    }

    /**
     * A Handler built without arguments binds to the Looper of the thread that constructs this
     * object, and handleMessage runs on that thread.
     */
    private Handler readHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            reportReceivedData();
        }
    };

    /**
     * False from a send until the first report for it.
     */
    private boolean isReceived;

    public interface OnDataReceiveListener {
        /**
         *
         * @param bytes 接收的数据
         * @param size 接收到的数据长度
         */
        void onDataReceive(byte[] bytes, int size);

    }

    /**
     * Must be set before data arrives, since reportReceivedData calls it without a null check.
     */
    public OnDataReceiveListener onDataReceiveListener = null;

    /**
     * 设置串口返回数据的回调
     *
     * @param onDataReceiveListener listener 串口返回数据的操作接口
     */
    public void setOnDataReceiveListener(OnDataReceiveListener onDataReceiveListener) {
        this.onDataReceiveListener = onDataReceiveListener;
    }

}
