/*
 * Opens a serial device through a native call that returns a file descriptor, wraps the descriptor
 * in input and output streams, and passes them to a StreamListener. openAuto picks a device path
 * from the build product and SDK level, then calls openDevice. openDevice builds a private,
 * short-lived SerialPort that checks access and opens the device, then copies its descriptor and
 * streams onto this object. If the device cannot be read and written, su is run to take ownership
 * before opening. The static block loads the native library used by open, close and getTAG.
 */
package rentalor.serialport;

import android.os.Build;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    public interface StreamListener {
        void onStreamsReady(InputStream inputStream, OutputStream outputStream);
    }

    private FileDescriptor fileDescriptor = null;
    private FileInputStream inputStream = null;
    private FileOutputStream outputStream = null;

    private StreamListener listener;

    private InputStream getInputStream() {
        return inputStream;
    }

    private OutputStream getOutputStream() {
        return outputStream;
    }

    private String deviceName;
    private String statusText;
    private String versionText;
    private String productName;
    private boolean debugEnabled;
    private String lastError;

    public SerialPort() {
    }

    /**
     * listener绑定到回调函数 -->>
     *
     * @param baudRate
     * @param listener
     */
    public final void openAuto(int baudRate, StreamListener listener) {
        this.listener = listener;
        // When streams already exist, only the listener is replaced and no callback is made.
        if (inputStream != null || outputStream != null) {
            return;
        }

        String deviceName;
        // Later checks override earlier ones: SDK 26 gives ttyS1 and SDK 28 or later ttyS4, even
        // on rk312 products, and any product containing LF or MT ends on ttyMT2.
        if (Build.PRODUCT.contains("rk312")) {
            deviceName = "/dev/ttyS1";
        } else {
            deviceName = "/dev/ttyS3";
        }
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            deviceName = "/dev/ttyS1";
        }

        if (android.os.Build.VERSION.SDK_INT >= 28) {
            deviceName = "/dev/ttyS4";
        }


        if (Build.PRODUCT.toUpperCase().contains("LF") || Build.PRODUCT.toUpperCase().contains("MT")) {
            deviceName = "/dev/ttyMT2";
        }
        openDevice(deviceName, baudRate, listener);
    }

    public final void openDevice(String deviceName, int baudRate, StreamListener listener) {
        this.listener = listener;
        File device = new File(deviceName);
        try {
            // The opened streams are kept on this object too, so openAuto opens once and
            // closeStreams closes them.
            SerialPort serialPort = new SerialPort(device, baudRate, 0);
            FileOutputStream outputStream = serialPort.outputStream;
            FileInputStream inputStream = serialPort.inputStream;
            this.fileDescriptor = serialPort.fileDescriptor;
            this.outputStream = outputStream;
            this.inputStream = inputStream;

            // The callback fires only if both streams exist; a failed native open leaves them null
            // and nothing is reported.
            if (listener != null && inputStream != null && outputStream != null) {
                this.listener.onStreamsReady(inputStream, outputStream);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private SerialPort(File device, int baudRate, int flags) throws SecurityException, IOException {
        /* Check access permission */
        if (!device.canRead() || !device.canWrite()) {
            try {
                //Missing read/write permission, trying to chmod the file
                Process su;
                su = Runtime.getRuntime().exec("/system/xbin/su");
                // Only this app's user gets the port: it becomes the owner, with read and write.
                String cmd = "chown " + android.os.Process.myUid() + " " + device.getAbsolutePath()
                        + " && chmod 600 " + device.getAbsolutePath() + "\n"
                        + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                // Closing sends the buffered script on and ends su's input, so waitFor can return.
                su.getOutputStream().close();
                // A non-zero su exit, or access still missing afterwards, raises
                // SecurityException.
                if ((su.waitFor() != 0) || !device.canRead()
                        || !device.canWrite()) {
                    throw new SecurityException();
                }
            } catch (Exception e) {
                System.out.println("this method error");
                e.printStackTrace();
                throw new SecurityException();
            }
        }

        try {
            // The flags parameter is not passed on; the native open always receives 0.
            fileDescriptor = open(device.getAbsolutePath(), baudRate, 0);
            inputStream = new FileInputStream(fileDescriptor);
            outputStream = new FileOutputStream(fileDescriptor);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // JNI
    native public String getTAG();

    private static native FileDescriptor open(String path, int baudRate, int flags);

    public native void close();

    static {
        try {
            // A missing library raises UnsatisfiedLinkError, which is an Error, not an Exception.
            System.loadLibrary("_serial_port");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the input and output streams.
     */
    public final void closeStreams() {


        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }

            if (this.outputStream != null) {
                this.outputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}
