package com.dalvotec.lynn.sell.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public final class DeviceInfo {

    /**
     * Returns 0 if the package lookup fails.
     */
    private static int getVersionCode(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int version = 0;
        if (info != null) {
            version = info.versionCode;
        }
        return version;
    }

    public static String getVersionName(Context ctx) {
        PackageManager manager = ctx.getPackageManager();
        PackageInfo  info = null;
        try {
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = "";
        if (info != null) {
            // versionName may be null if the manifest sets none.
            version = info.versionName;
        }
        return version;
    }

    // Always queries slot 0 through reflection
    public static String getImei(Context context, int id) {
        String rt = "";
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = telephony.getClass().getMethod("getImei", int.class);
            rt = (String) method.invoke(telephony, 0);
        } catch (Exception e) {
        }
        return rt;

    }

    /**
     * Returns the text after the first ':' on the first line containing "Hardware", with its
     * leading space kept. If no line matches, the loop ends with cpuInfo null and null is
     * returned; on an I/O error the method returns whatever had been read so far.
     */
    private static String getCpuHardware() {
        String cpuInfo = "";
        String path = "/proc/cpuinfo";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(path);
            br = new BufferedReader(fr);
            while ((cpuInfo = br.readLine()) != null) {
                if (cpuInfo.contains("Hardware")) {
                    String[] hardware = cpuInfo.split(":");
                    // A matching line with no ':' throws ArrayIndexOutOfBoundsException, which the
                    // IOException catch does not handle.
                    cpuInfo = hardware[1];
                    break;
                }
            }
            br.close();
        } catch (IOException e) {
        } finally {
            // Closing both readers here is harmless after br.close() above, since closing an
            // already closed reader has no effect.
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cpuInfo;
    }
}
