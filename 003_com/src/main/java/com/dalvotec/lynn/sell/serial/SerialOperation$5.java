package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.connection.DeviceManager;

final class SerialOperation$5 implements DeviceManager.RetryListener
{
    private SerialOperation operation;

    SerialOperation$5(SerialOperation operation)
    {
        this.operation = operation;
    }

    @Override
    public final void onRetry(int status)
    {
        // Both callbacks are forwarded only when networkStatusListener is set; otherwise the
        // status is lost.
        if(this.operation.networkStatusListener != null)
            this.operation.networkStatusListener.onNetworkConnectedCallback(status);
    }

    @Override
    public final void onRetryGiveUp()
    {
        if(this.operation.networkStatusListener != null)
            this.operation.networkStatusListener.onNetworkErrorCallback();
    }
}
