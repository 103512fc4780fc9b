/*
 * Reacts to connectivity changes for the vending controller. On connect it records the MAC address
 * and classifies the link type into a slot height in DeviceState. It then drives the controller's
 * startup requests: the SIM number if unknown, the socket or a server-address lookup, status and
 * device id, and control data when uid data is present. On disconnect only the buffer-size flag
 * changes.
 */
package com.dalvotec.lynn.sell.control;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvotec.lynn.sell.broadcast.NetWorkConnectReceiver;
import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.serial.FrameSender;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.MacAddressReader;
import com.dalvotec.lynn.sell.util.Prefs;

final class NetworkStateCallback implements NetWorkConnectReceiver.NetworkConnectListener {
    private VendingController owner;

    NetworkStateCallback(VendingController owner) {
        this.owner = owner;
    }

    @Override
    public final void onDisconnected() {
        // Marks the network as lost; onConnected sets the same value back to 0.
        DeviceState.setBufferSize(1);
    }

    /**
     * startSocket needs serverIp, so when none is stored fetchIp runs instead of connecting.
     */
    @Override
    public final void onConnected() {
        FileLogger.deleteTbLog();
        this.owner.deviceModel = MacAddressReader.readMacAddress();
        this.reportNetworkType();
        if (this.owner.simCustomer == null) {
            this.owner.fetchSimNumber();
        }

        if (!VendingController.isEmpty(this.owner.serverIp)) {
            this.owner.startSocket();
        } else {
            this.owner.fetchIp();
        }

        // Both branches end with fetchDeviceId; the else branch runs fetchStatus first.
        if (VendingController.isEmpty(this.owner.deviceId)) {
            this.owner.fetchDeviceId();
        } else {
            this.owner.fetchStatus();
            this.owner.fetchDeviceId();
        }

        if (!VendingController.isEmpty(this.owner.uidData)) {
            this.owner.fetchControl();
        }

    }

    /**
     * Maps the active network to a code passed to DeviceState.setSlotHeight: WIFI 1, 2G 2, 3G 3,
     * 4G 4, and 5 for anything else, including no connection. Each 2G connect also increments the
     * 2G connection counter and saves it under "machine_conn_2g_times".
     */
    private void reportNetworkType() {
        DeviceState.setBufferSize(0);
        // getActiveNetworkInfo can return null when nothing is connected; networkType then stays
        // empty.
        NetworkInfo networkInfo = ((ConnectivityManager) this.owner.context.getSystemService("connectivity")).getActiveNetworkInfo();
        String networkType = "";
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subType = networkInfo.getSubtypeName();
                System.out.println("Network getSubtypeName : " + subType);
                // Subtype codes are grouped into 2G, 3G and 4G, and unlisted codes fall through to
                // the name check below.
                switch (networkInfo.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        networkType = "2G";
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        networkType = "3G";
                        break;
                    case 13:
                        networkType = "4G";
                        break;
                    default:
                        // An unlisted subtype named TD-SCDMA, WCDMA or CDMA2000 still counts as
                        // 3G. Any other name is used as it is and later gives a slot height of 5.
                        if (!subType.equalsIgnoreCase("TD-SCDMA") && !subType.equalsIgnoreCase("WCDMA") && !subType.equalsIgnoreCase("CDMA2000")) {
                            networkType = subType;
                        } else {
                            networkType = "3G";
                        }
                }
            }
        }

        int slotHeight = 5;
        if ("WIFI".equals(networkType)) {
            slotHeight = 1;
        } else if ("2G".equals(networkType)) {
            int times = FrameSender.getConn2gTimes() + 1;
            FrameSender.setConn2gTimes(times);
            Prefs.putInt("machine_conn_2g_times", times);
            slotHeight = 2;
        } else if ("3G".equals(networkType)) {
            slotHeight = 3;
        } else if ("4G".equals(networkType)) {
            slotHeight = 4;
        }

        DeviceState.setSlotHeight(slotHeight);
    }
}
