/*
 * Callbacks for network connection status codes and for network errors.
 */
package com.dalvotec.lynn.sell.listener;

public interface NetworkStatusListener {
    void onNetworkConnectedCallback(int status);

    void onNetworkErrorCallback();
}
