/*
 * Turns GSM signal strength updates into an RSSI value on the owner. Only the first known reading
 * is uploaded.
 */
package com.dalvotec.lynn.sell.machine;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import java.util.HashMap;

final class SignalStrengthListener extends PhoneStateListener {
    private VendingDeviceManager owner;

    SignalStrengthListener(VendingDeviceManager instance) {
        this.owner = instance;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        updateSignalStrength(signalStrength);
    }

    private void updateSignalStrength(SignalStrength sig) {
        int signalLevel = sig.getGsmSignalStrength();
        // 99 means the signal strength is unknown
        if (signalLevel != 99) {
            try {
                // An rssi4g of 99 means no reading has been taken yet, so only the first known
                // value is uploaded; later values just update the field.
                if (this.owner.rssi4g == 99) {
                    // Converts the ASU level to dBm as 2 × level − 113. For example, level 20
                    // gives −73.
                    this.owner.rssi4g = (signalLevel << 1) - 113;
                    HashMap<String, Integer> paramsMap = new HashMap<>();
                    paramsMap.put("rssi_4g", Integer.valueOf(this.owner.rssi4g));
                    this.owner.uploadDeviceStatus(paramsMap);
                }
                this.owner.rssi4g = (signalLevel << 1) - 113;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
