package rentalor.serialport;

import android.os.Build;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps a serial device opened through the native library; the input and output streams share one
 * file descriptor.
 */
public class SerialPort {
    private FileDescriptor fileDescriptor = null;
    private FileInputStream inputStream = null;
    private FileOutputStream outputStream = null;
    private String sourceId;
    private String portPath;
    private String vendorId;
    private boolean opened;

    private SerialStreamListener listener;

    public native void close();
    public native String getTAG();

    private InputStream getInputStream() {
        return inputStream;
    }

    private OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * 这个只是单纯的实例化,还需要调用 openPort 去开始串口通讯
     */
    public SerialPort() {

    }
    /**
     * 设置 串口开启参数+ 数据接收监听
     */

    public final void openPort(int baudRate, SerialStreamListener listener) {

        this.listener = listener;
        /**
         * 当前实例的串口流都为空时才开启串口
         */
        if (inputStream == null && outputStream == null) {
            /**
             * 初始化当前串口的端口号
             */
            String temPortPath;

            // Later checks override earlier ones: SDK 28 and above always gets /dev/ttyS4, SDK 26
            // and 27 get /dev/ttyS1, and only older systems depend on the product name.
            if (android.os.Build.PRODUCT.contains("rk312")) {
                temPortPath = "/dev/ttyS1";
            } else temPortPath = "/dev/ttyS3";
            if (Build.VERSION.SDK_INT >= 26) {
                temPortPath = "/dev/ttyS1";
            }
            if (Build.VERSION.SDK_INT >= 28) {
                temPortPath = "/dev/ttyS4";
            }

            /**
             * 实例化一个串口连接的file(这里还没有调用native open方法)
             */
            File file = new File(temPortPath);

            /**
             * 以这个file和其他.开启串口(这里调用native open方法+权限获取)
             */
            try { SerialPort serialPort = new SerialPort(file, baudRate, 0);
                /**
                 * 取出新开启串口的流
                 */
                FileOutputStream outputStream = serialPort.outputStream;
                // The streams are taken from the newly created instance, not from the fields of
                // this one.
                FileInputStream inputStream = serialPort.inputStream;
                /**
                 * 回调通知串口开启
                 */
                if (listener != null && inputStream != null && outputStream != null)
                    listener.onStreamsReady(inputStream, outputStream);
            } catch (IOException e) {
                // An open failure is only logged, and the listener is never called.
                System.out.println("Serial Exception ---  ");
                e.printStackTrace();
            }
        }
    }

    /**
     * 带参数的构造传进来的 文件路径和速率
     * @param device           文件路径
     * @param baudrate         频率
     * @param flags            标签
     * @throws SecurityException
     * @throws IOException
     */
    private SerialPort(File device, int baudrate, int flags) throws IOException {

        // 检查访问权限
        if (!device.canRead() || !device.canWrite()) {
            // If the device cannot be read or written, this tries to widen its permissions through
            // su before opening it.
            try {
                // 获取管理员权限
                Process su;
                su = Runtime.getRuntime().exec("/system/xbin/su");
                String cmd = "chmod 777 " + device.getAbsolutePath() + "\n"
                        + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                // Fails when su exits non-zero or when access is still missing after the chmod.
                if ((su.waitFor() != 0) || !device.canRead()
                        || !device.canWrite()) {
                    throw new SecurityException();
                }
            } catch (Exception e) {
                // Every failure in the permission step, including the SecurityException above,
                // ends as a new SecurityException without a cause.
                System.out.println("this method error");
                e.printStackTrace();
                throw new SecurityException();
            }
        }

        /**
         * c语言的open 的方法执行真正的串口开启
         */
        fileDescriptor = open(device.getAbsolutePath(), baudrate, 0);
        // Native open returns null when the port cannot be opened.
        if (fileDescriptor == null) {
            throw new IOException();
        }

        /**
         * 获取串口流
         */
        inputStream = new FileInputStream(fileDescriptor);
        // Both streams wrap the same descriptor.
        outputStream = new FileOutputStream(fileDescriptor);
    }

    // JNI  打开串口,获取fileDescriptor
    private static native FileDescriptor open(String path, int baudrate, int flags);

    static {
        // Loaded once, when the class is first used; open, close and getTAG all depend on it.
        System.loadLibrary("_serial_port");   //串口导出库
    }
}
