/*
 * Builds a 60-character uid from the device model, zero padding and the IMEI. It throws when no
 * IMEI can be read, and falls back to MainActivity.getcid() only if building the string fails.
 */
package com.garvator.jnigetcid;

import android.content.Context;
import android.os.Build;

import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.DeviceInfoUtil;

public final class UidBuilder {

    private final static int UIDDATA_LENGTH = 60;

    private int value;

    private static String buildUid() {
        String model = Build.MODEL;

        // 通过Context读IMEI
        final Context context = SerialOperation.getAppContext();

        String strImei = null;

        // With no context the IMEI stays null, which leads to the exception below.
        if (context != null) {
            strImei = DeviceInfoUtil.getImei(context, 0);
        }

        int modelLen = 0;
        if (model != null)
            modelLen = model.length();

        if (strImei != null) {
            try {
                int imeiLen = strImei.length();
                StringBuffer sb = new StringBuffer(UIDDATA_LENGTH);

                sb.append(model);
                // For example, a model of 8 characters and an IMEI of 15 get 37 zeros, giving 60
                // characters in total.
                for (int i = 0; i < (UIDDATA_LENGTH - modelLen - imeiLen); ++i) {
                    sb.append("0");
                }
                sb.append(strImei);

                return sb.toString();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        } else throw new RuntimeException("read IMEI Error");

        return MainActivity.getcid();
    }
}
