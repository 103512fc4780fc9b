/*
 * Callback pair for a network link becoming available or being lost.
 */
package com.dalvotec.lynn.sell.broadcast;

public interface NetworkListener
{
    void onNetworkConnected();
    
    void onNetworkLost();
}
