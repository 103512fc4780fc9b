package com.dalvotec.lynn.sell.control;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvotec.lynn.sell.broadcast.NetWorkConnectReceiver;
import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.serial.FrameSender;
import com.dalvotec.lynn.sell.util.LogUtils2;
import com.dalvotec.lynn.sell.util.MacAddressUtils;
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
     * On each reconnect, refreshes the MAC, network type and the server IP, device id and uid
     * values.
     */
    @Override
    public final void onConnected() {
        LogUtils2.deleteLogFile();
        this.owner.deviceModel = MacAddressUtils.getMacAddress();
        this.reportNetworkType();
        if (this.owner.simCustomer == null) {
            VendingController.access$2000(this.owner);
        }

        if (!VendingController.access$2200(this.owner, this.owner.serverIp)) {
            VendingController.access$2300(this.owner);
        } else {
            VendingController.access$2400(this.owner);
        }

        // Both branches end with access$2600; the else branch runs access$2700 first.
        if (VendingController.access$2200(this.owner, this.owner.deviceId)) {
            VendingController.access$2600(this.owner);
        } else {
            VendingController.access$2700(this.owner);
            VendingController.access$2600(this.owner);
        }

        if (!VendingController.access$2200(this.owner, this.owner.uidData)) {
            VendingController.access$2900(this.owner);
        }

    }

    private void reportNetworkType() {
        DeviceState.setBufferSize(0);
        // Returns an empty type when there is no active network or it is not connected.
        NetworkInfo networkInfo = ((ConnectivityManager) this.owner.context.getSystemService("connectivity")).getActiveNetworkInfo();
        String networkType = "";
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subType = networkInfo.getSubtypeName();
                System.out.println("Network getSubtypeName : " + subType);
                switch (networkInfo.getSubtype()) {
                    // Android network subtype codes grouped into 2G, 3G and 4G.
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
                        // Unknown subtypes count as 3G only for these three names; otherwise the
                        // raw subtype name is used.
                        if (!subType.equalsIgnoreCase("TD-SCDMA") && !subType.equalsIgnoreCase("WCDMA") && !subType.equalsIgnoreCase("CDMA2000")) {
                            networkType = subType;
                        } else {
                            networkType = "3G";
                        }
                }
            }
        }

        // Codes: 1 WIFI, 2 2G, 3 3G, 4 4G, 5 for anything else, including no network.
        int slotHeight = 5;
        if ("WIFI".equals(networkType)) {
            slotHeight = 1;
        } else if ("2G".equals(networkType)) {
            // Each 2G connection increases the counter and saves it so it survives restarts.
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
