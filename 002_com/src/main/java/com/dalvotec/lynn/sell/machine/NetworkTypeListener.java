/*
 * Reacts to connectivity changes for the owner. A disconnect sets the default mode to 1. A connect
 * reads the MAC address, classifies the active network and records it, then repeats each startup
 * step that has not finished: machine info upload, SIM upload, TCP reconnect or reset, device data
 * upload or digital info request, and uid data.
 */
package com.dalvotec.lynn.sell.machine;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvotec.lynn.sell.broadcast.NetWorkConnectReceiver;
import com.dalvotec.lynn.sell.serial.SerialFrameSender;
import com.dalvotec.lynn.sell.config.RuntimeState;
import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.MacAddressUtil;
import com.dalvotec.lynn.sell.util.PreferenceUtil;

final class NetworkTypeListener implements NetWorkConnectReceiver.NetworkConnectListener {
    private VendingDeviceManager owner;

    NetworkTypeListener(VendingDeviceManager instance) {
        this.owner = instance;
    }

    @Override
    public final void onDisconnected() {
        RuntimeState.setDefaultMode(1);
    }

    @Override
    public final void onConnected() {
        LogUtil.logToFile(this.owner.tag, "onNetworkConnListener ---- ");
        this.owner.mac = MacAddressUtil.readMacAddress();
        checkNetworkType();
        // started stays false until some earlier connect has completed the upload chain, so every
        // connect before then retries it.
        if (!this.owner.started) {
            this.owner.uploadMachineInfo();
        }
        if (this.owner.simCustomer == null) {
            this.owner.uploadSimCard();
        }
        if (!this.owner.isEmpty(this.owner.serverIp)) {
            this.owner.reconnectTcp();
        } else {
            this.owner.resetTcpConnection();
        }
        // Without a device id, the device data is uploaded first; with one, only the digital info
        // is fetched.
        if (this.owner.isEmpty(this.owner.deviceId)) {
            this.owner.uploadDeviceData();
        } else {
            this.owner.requestDeviceDigitalInfo();
        }
        if (!this.owner.isEmpty(this.owner.uidData)) {
            this.owner.getUidData();
        }
    }

    private void checkNetworkType() {
        // 1 = WIFI, 2 = 2G, 3 = 3G, 4 = 4G, 5 = anything else
        int netWorkType = 5;
        // Mode 0 is set on every connect before the network is classified, undoing the 1 set on
        // disconnect.
        RuntimeState.setDefaultMode(0);
        // With no active network or an unconnected one, type stays empty and netWorkType stays 5.
        NetworkInfo info = ((ConnectivityManager) this.owner.context.getSystemService("connectivity")).getActiveNetworkInfo();
        String type = "";
        if (info != null && info.isConnected()) {
            // In ConnectivityManager, type 1 is Wi-Fi and type 0 is mobile; any other type leaves
            // the type empty, which maps to 5.
            if (info.getType() == 1) {
                type = "WIFI";
            } else if (info.getType() == 0) {
                String subtypeName = info.getSubtypeName();
                System.out.println("Network getSubtypeName : " + subtypeName);
                // map the mobile network subtype to its generation
                switch (info.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        type = "2G";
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
                        type = "3G";
                        break;
                    case 13:
                        type = "4G";
                        break;
                    default:
                        // An unlisted subtype named TD-SCDMA, WCDMA or CDMA2000 counts as 3G. Any
                        // other name is kept as it is and falls through to 5 below.
                        if (!subtypeName.equalsIgnoreCase("TD-SCDMA") && !subtypeName.equalsIgnoreCase("WCDMA")
                                && !subtypeName.equalsIgnoreCase("CDMA2000")) {
                            type = subtypeName;
                            break;
                        }
                        type = "3G";
                        break;
                }
            }
        }
        if ("WIFI".equals(type)) {
            netWorkType = 1;
        } else if ("2G".equals(type)) {
            // Each 2G connect raises the shared counter and persists it. For example, a count of 3
            // becomes 4 both in SerialFrameSender and in preferences.
            int conn2gTimes = SerialFrameSender.getConn2gTimes() + 1;
            SerialFrameSender.setConn2gTimes(conn2gTimes);
            PreferenceUtil.saveInt("machine_conn_2g_times", conn2gTimes);
            netWorkType = 2;
        } else if ("3G".equals(type)) {
            netWorkType = 3;
        } else if ("4G".equals(type)) {
            netWorkType = 4;
        }
        // The class from 1 to 5 is handed on as it is, with Wi-Fi as 1 and anything unrecognised
        // as 5.
        RuntimeState.setMaxSlots(netWorkType);
    }
}
