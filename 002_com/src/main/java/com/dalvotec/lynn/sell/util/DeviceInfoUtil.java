/*
 * Reads the app's version code and name from the PackageManager, a slot's IMEI through reflection
 * on TelephonyManager, and the Hardware line of /proc/cpuinfo. Each helper catches its own
 * failures and hands back a fallback (0, the empty string, or whatever was read so far) instead of
 * throwing, so callers must treat those values as unknown.
 */
package com.dalvotec.lynn.sell.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 设备与版本信息
 *
 */
public final class DeviceInfoUtil {
    /**
     * 通过 getPackageInfo() 获取当前应用的版本号
     */
    private static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        int version = 0;

        try {
            // Flag 0 asks for no extra package data; a missing package leaves version at 0.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * 返回该包的版本名
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        String version = "";

        try {
            // If the package lookup fails the method returns the empty string set above.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    //通过反射获得卡槽slotId的imei
    public static String getImei(Context context, int slotId) {
        String imei = "";
        try {
            TelephonyManager telephonymanager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> forName = telephonymanager.getClass();
            // getImei(int) is looked up at run time; if it is absent, not permitted, or throws,
            // the catch turns that into an empty string.
            Method declaredMethod = forName.getMethod("getImei", Integer.TYPE);
            imei = (String) declaredMethod.invoke(telephonymanager, slotId);
        } catch (Exception e) {
            return "";
        }
        return imei;
    }

    private static String readCpuHardware() {
        String Hardware = "";
        String cpuInfoFile = "/proc/cpuinfo";
        BufferedReader localBufferedReader = null;
        FileReader fileReader = null;

        try {
            fileReader = new FileReader(cpuInfoFile);
            localBufferedReader = new BufferedReader(fileReader);
            // Stops at the first line containing "Hardware"; if none does, readLine has set
            // Hardware to null and null is returned.
            while ((Hardware = localBufferedReader.readLine()) != null) {
                if (Hardware.contains("Hardware")) {
                    String[] array = Hardware.split(":");
                    // Takes the text between the first and second colon, leading space included.
                    Hardware = array[1];
                    break;
                }
            }
            localBufferedReader.close();
        } catch (IOException e) {
        } finally {
            // Closing here covers the IOException path, where the close above was skipped.
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (localBufferedReader != null) {
                    localBufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Hardware;
    }
}
