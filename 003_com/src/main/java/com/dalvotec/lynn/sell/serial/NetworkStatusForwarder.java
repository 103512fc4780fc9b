package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.connection.DeviceManager;

/**
 * Passes DeviceManager's network retry outcomes to SerialOperation's network status listener when
 * one is set: a successful connection with its reset4gCount, or an error once retrying is given
 * up.
 */
final class NetworkStatusForwarder implements DeviceManager.RetryListener
{
    private SerialOperation operation;

    NetworkStatusForwarder(SerialOperation operation)
    {
        this.operation = operation;
    }

    @Override
    public final void onConnected(int reset4gCount)
    {
        if(this.operation.networkStatusListener != null)
            this.operation.networkStatusListener.onNetworkConnectedCallback(reset4gCount);
    }

    @Override
    public final void onRetryGiveUp()
    {
        if(this.operation.networkStatusListener != null)
            this.operation.networkStatusListener.onNetworkErrorCallback();
    }
}
