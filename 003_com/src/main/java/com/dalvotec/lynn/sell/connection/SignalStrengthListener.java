/*
 * Converts GSM signal strength from ASU to dBm as -113 + 2*ASU and keeps it on the manager,
 * ignoring ASU 99 (unknown). It uploads the value as rssi_4g only while the stored value is still
 * 99. Example: ASU 20 gives -73.
 */
package com.dalvotec.lynn.sell.connection;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import java.util.HashMap;

final class SignalStrengthListener extends PhoneStateListener {

    private DeviceManager manager;

    SignalStrengthListener(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        int asu = signalStrength.getGsmSignalStrength();
        if (asu == 99) {
            return;
        }
        try {
            if (manager.rssi4g == 99) {
                manager.rssi4g = -113 + (asu << 1);
                HashMap<String, Object> signalData = new HashMap<String, Object>();
                signalData.put("rssi_4g", manager.rssi4g);
                manager.uploadStatus(signalData);
            }
            manager.rssi4g = -113 + (asu << 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
