/*
 * Stand-in for android-serialport-api's android_serialport_api.SerialPort (an outside library
 * with a JNI part, served by no registry here). Written from SerialPortUtils' calls only: it opens
 * the device file read-write, sets raw mode and the baud rate with stty, and hands out streams
 * on that file.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {
    private final RandomAccessFile file;
    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    public SerialPort(File device, int baudrate, int flags) throws IOException {
        // "rw" would create a missing file; a missing device is an open failure instead
        if (!device.exists()) {
            throw new FileNotFoundException(device.getPath());
        }
        file = new RandomAccessFile(device, "rw");
        try {
            Process stty = new ProcessBuilder("stty", "-F", device.getPath(), "raw", "-echo",
                    String.valueOf(baudrate)).redirectErrorStream(true).start();
            if (stty.waitFor() != 0) {
                file.close();
                throw new IOException("stty failed on " + device.getPath());
            }
        } catch (InterruptedException e) {
            file.close();
            throw new IOException(e);
        }
        inputStream = new FileInputStream(file.getFD());
        outputStream = new FileOutputStream(file.getFD());
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }
}
