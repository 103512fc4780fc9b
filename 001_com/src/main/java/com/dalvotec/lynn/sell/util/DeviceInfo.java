/*
 * Looks up identifiers for the app and device: the version code and name of this package from
 * PackageManager, an IMEI for a SIM slot via TelephonyManager, and the Hardware line of
 * /proc/cpuinfo. Each method catches its expected failure and returns a fallback instead of
 * throwing.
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

public final class DeviceInfo
{
    private static int getVersionCode(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        // Stays 0 if the package lookup fails.
        int versionCode = 0;

        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getVersionName(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";

        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getImei(Context context, int slotId)
    {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Called through reflection, so any failure, such as the method being absent or the
            // call being refused, is caught and yields an empty string; a null from the platform
            // is returned as is.
            Method getImeiMethod = tm.getClass().getMethod("getImei", int.class);
            return (String) getImeiMethod.invoke(tm, slotId);

        } catch (Exception ex) {
        }

        return  "";
    }

    private static String getHardware() {
        String hardware = "";
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            // Matches the first line containing Hardware anywhere in it; if no line does, the loop
            // ends with hardware null and null is returned.
            while ((hardware = bufferedReader.readLine()) != null) {
                if (hardware.contains("Hardware")) {
                    // Keeps the text between the first colon and any second one, untrimmed, so
                    // "Hardware : X" gives " X".
                    hardware = hardware.split(":")[1];
                    break;
                }
            }
            bufferedReader.close();
        } catch (IOException ex) {
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }

            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        return hardware;
    }
}
