/*
 * Builds a 60-character device identifier from the device model, zero padding and the IMEI of slot
 * 0. The app context comes from SerialOperation, and without an IMEI the method throws. Any
 * failure while building falls back to MainActivity.getcid().
 */
package com.garvator.jnigetcid;

import android.content.Context;
import android.os.Build;

import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.lynn.sell.util.DeviceInfo;

public final class CidBuilder {
    private int cidLength;

    // 型号 + 补零 + IMEI，共 60 位
    private static String buildCid() {
        String cid = null;
        String model = Build.MODEL;
        String imei = null;
        Context context = SerialOperation.getAppContext();
        if (context != null) {
            imei = DeviceInfo.getImei(context, 0);
        }
        int modelLength = 0;
        if (model != null) {
            modelLength = model.length();
        }

        if (imei != null) {
            try{
                int imeiLength = imei.length();
                StringBuffer buffer = new StringBuffer(60);
                buffer.append(model);
                // Zeros fill the gap, so a 10-character model and a 15-character IMEI get 35
                // zeros. If the two together exceed 60 characters, no zeros are added and the
                // result is longer than 60.
                for (int i = 0; i < (60 - modelLength - imeiLength); i++) {
                    buffer.append("0");
                }
                buffer.append(imei);
                cid = buffer.toString();
            }
            catch(Exception e){
                e.printStackTrace();
                cid = MainActivity.getcid();
            }
        } else {
            throw new RuntimeException("read IMEI Error");
        }
        return cid;

    }

}
