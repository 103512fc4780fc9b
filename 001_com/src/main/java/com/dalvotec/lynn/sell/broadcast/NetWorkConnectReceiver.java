package com.dalvotec.lynn.sell.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Parcelable;

/**
 * Turns connectivity change broadcasts into connected or lost callbacks.
 */
public class NetWorkConnectReceiver extends BroadcastReceiver
{
    private NetworkListener listener;
    
    public NetWorkConnectReceiver() {}
    
    /**
     * The no-argument constructor leaves no listener; events are then dropped until
     * setOnNetworkListe is called.
     */
    public NetWorkConnectReceiver(NetworkListener listener)
    {
        this.listener = listener;
    }
    
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(action))
            return;
        Parcelable parcelable = intent.getParcelableExtra("networkInfo");
        // Broadcasts without the network info extra are ignored, and neither callback fires.
        if (parcelable == null)
            return;
        NetworkInfo networkInfo = (NetworkInfo) parcelable;
        State state = networkInfo.getState();
        // Connected requires a CONNECTED state and both availability and connection flags;
        // anything else counts as lost.
        boolean isConnected = State.CONNECTED == state && networkInfo.isAvailable() && networkInfo.isConnected();
        if (isConnected)
        {
            if (listener != null)
                listener.onNetworkConnected();
        }
        else if (listener != null)
            listener.onNetworkLost();
    }
    
    public void setOnNetworkListe(NetworkListener listener)
    {
        this.listener = listener;
    }
}
