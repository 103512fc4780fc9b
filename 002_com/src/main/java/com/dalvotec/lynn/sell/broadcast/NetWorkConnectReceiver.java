/*
 * Turns connectivity-change broadcasts into calls on one optional listener. A connected network
 * state calls onConnected, and any other reported state calls onDisconnected. The listener comes
 * from the constructor or from setOnNetworkListe, and a new one replaces the old one.
 */
package com.dalvotec.lynn.sell.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkConnectReceiver extends BroadcastReceiver {
    /**
     * May stay null; each callback checks it first, so a broadcast then does nothing.
     */
    private NetworkConnectListener listener;

    public interface NetworkConnectListener {
        void onConnected();

        void onDisconnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and so is a broadcast that has no network extra.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (netInfo != null) {
                // All three checks must pass; a CONNECTING state, for example, is reported as
                // disconnected.
                if (NetworkInfo.State.CONNECTED == netInfo.getState() &&
                        netInfo.isAvailable() && netInfo.isConnected()) {
                    if (listener != null) {
                        listener.onConnected();
                    }
                } else {
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }
            }

        }
    }

    /**
     * A public no-argument constructor lets the system create the receiver from a manifest entry;
     * it starts with no listener.
     */
    public NetWorkConnectReceiver() {
    }


    public NetWorkConnectReceiver(NetworkConnectListener l) {
        listener = l;
    }

    public void setOnNetworkListe(NetworkConnectListener l) {
        listener = l;
    }


}
