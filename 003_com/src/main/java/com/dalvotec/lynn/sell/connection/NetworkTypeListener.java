/*
 * Reacts to network connectivity changes. On disconnect it selects channel 1. On connect it
 * selects channel 0, records the MAC address as status text and classifies the active network into
 * a type code, which goes to RuntimeSettings.setColumnCount. It then starts the server fetches and
 * the connection the manager needs. Each connect classified as 2G increments a counter kept in
 * FrameSender and saved in preferences.
 */
package com.dalvotec.lynn.sell.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvotec.lynn.sell.broadcast.NetWorkConnectReceiver;
import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.serial.FrameSender;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.MacAddressReader;
import com.dalvotec.lynn.sell.util.PreferenceHelper;

final class NetworkTypeListener implements NetWorkConnectReceiver.NetworkConnectListener {

    private DeviceManager manager;

    NetworkTypeListener(DeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDisconnected() {
        // Channel 1 is selected whenever the network drops; onConnected switches back to 0.
        RuntimeSettings.setSelectedChannel(1);
        System.out.println("onNetworkDisconnLister m_strTcp_IP --- ");
    }

    @Override
    public final void onConnected() {
        FileLogger.deleteTbLog();
        // statusText holds the MAC, and SocketListener.onConnected uploads it when no uid data is
        // set.
        manager.statusText = MacAddressReader.readMacAddress();
        RuntimeSettings.setSelectedChannel(0);
        updateNetworkType();

        // The SIM customer name is fetched on every connect until SimCallback has stored one.
        if (manager.simCustomer == null) {
            manager.fetchSimNumber();
        }

        // Without a known server IP it must be fetched first; the fetch callback starts the
        // connect itself.
        if (manager.isEmptyString(manager.serverIp)) {
            manager.fetchServerIp();
        } else {
            manager.startConnection();
        }

        // Both branches fetch the device id; a known device fetches its status first.
        if (manager.isEmptyString(manager.deviceId)) {
            manager.fetchDeviceId();
        } else {
            manager.fetchStatus();
            manager.fetchDeviceId();
        }

        if (!manager.isEmptyString(manager.uidData)) {
            manager.fetchControl();
        }
    }

    /**
     * Derives a type name from the active network: type 1 is "WIFI", type 0 is mobile and is
     * classified by subtype, and no connected network leaves the name empty.
     */
    private void updateNetworkType() {
        Context context = manager.context;
        String networkType = "";
        // The literal "connectivity" is the Context.CONNECTIVITY_SERVICE name.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            if (activeNetworkInfo.getType() == 1) {
                networkType = "WIFI";
            } else if (activeNetworkInfo.getType() == 0) {
                String subtypeName = activeNetworkInfo.getSubtypeName();
                System.out.println("Network getSubtypeName : " + subtypeName);
                // Subtype numbers follow the TelephonyManager network types; for example 13 is LTE
                // and maps to "4G".
                switch (activeNetworkInfo.getSubtype()) {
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
                        // Unlisted subtypes take their subtype name, except TD-SCDMA, WCDMA and
                        // CDMA2000, which map to "3G".
                        if (!subtypeName.equalsIgnoreCase("TD-SCDMA") && !subtypeName.equalsIgnoreCase("WCDMA")
                                && !subtypeName.equalsIgnoreCase("CDMA2000")) {
                            networkType = subtypeName;
                            break;
                        }
                        networkType = "3G";
                        break;
                }
            }
        }

        // Map the network type to a code, counting 2G connections
        int networkId = 5;
        // Any name other than the four known ones, including the empty name, keeps code 5; for
        // example, an unlisted subtype name yields 5.
        if ("WIFI".equals(networkType)) {
            networkId = 1;
        } else if ("2G".equals(networkType)) {
            int count = FrameSender.getConn2gTimes();
            count++;
            FrameSender.setConn2gTimes(count);
            PreferenceHelper.putInt("machine_conn_2g_times", count);
            networkId = 2;
        } else if ("3G".equals(networkType)) {
            networkId = 3;
        } else if ("4G".equals(networkType)) {
            networkId = 4;
        }
        RuntimeSettings.setColumnCount(networkId);
    }
}
