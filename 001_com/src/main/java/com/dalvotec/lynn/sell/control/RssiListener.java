/*
 * Keeps a StatusReporter's rssi4g current by converting each GSM signal reading to dBm as it
 * arrives.
 */
package com.dalvotec.lynn.sell.control;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class RssiListener extends PhoneStateListener {
    private StatusReporter reporter;

    RssiListener(StatusReporter reporter) {
        this.reporter = reporter;
    }


    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        try {
            int asu = signalStrength.getGsmSignalStrength();
            // ASU converts as 2 × asu − 113, so asu 20 gives −73 dBm. A reading of 99 is not
            // filtered and is stored as 85.
            reporter.rssi4g = (asu << 1) - 113;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
