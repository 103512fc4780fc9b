/*
 * Tracks the GSM signal for the controller, keeping rssi4g in dBm. It uploads the value once, when
 * the first valid reading arrives.
 */
package com.dalvotec.lynn.sell.control;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import java.util.HashMap;
import java.util.Map;

final class SignalStrengthListener extends PhoneStateListener {
    private VendingController owner;

    SignalStrengthListener(VendingController owner) {
        this.owner = owner;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        int asu = signalStrength.getGsmSignalStrength();
        // An ASU of 99 means the strength is unknown, so such readings are skipped and rssi4g
        // keeps its last value.
        if (asu != 99) {
            try {
                int dbm;
                // 99 marks that no value has been reported yet, so only the first valid reading
                // triggers uploadStatus.
                if (this.owner.rssi4g == 99) {
                    dbm = (asu << 1) - 113;
                    this.owner.rssi4g = dbm;
                    Map<String, Object> status = new HashMap<>();
                    status.put("rssi_4g", this.owner.rssi4g);
                    this.owner.uploadStatus(status);
                }

                // Converts as 2 × asu − 113, so asu 31 gives −51 dBm. This runs on every valid
                // reading and repeats the value set above on the first one.
                dbm = (asu << 1) - 113;
                this.owner.rssi4g = dbm;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
