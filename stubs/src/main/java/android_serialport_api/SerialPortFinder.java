/*
 * Stand-in for android-serialport-api's android_serialport_api.SerialPortFinder (an outside
 * library served by no registry here). Written from SerialPortUtils' calls only: the paths of
 * the machine's serial devices, from the "serial" drivers in /proc/tty/drivers and the files
 * in /dev under their roots.
 */
package android_serialport_api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerialPortFinder {
    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            String line;
            while ((line = reader.readLine()) != null && files != null) {
                // name, root path, major, minor range, type
                String[] w = line.trim().split(" +");
                if (w.length >= 5 && w[w.length - 1].equals("serial")) {
                    for (File file : files) {
                        if (file.getAbsolutePath().startsWith(w[w.length - 4])) {
                            paths.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return paths.toArray(new String[0]);
    }
}
