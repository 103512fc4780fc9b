/*
 * Turns progress events into network status callbacks on the shared SerialOperation, reading the
 * listener on each call so it may be set or cleared at any time.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.control.ProgressListener;

final class NetworkCallback implements ProgressListener {

    private SerialOperation operation;

    NetworkCallback(SerialOperation serialOperation) {
        this.operation = serialOperation;
    }

    @Override // com.dalvotec.lynn.sell.control.ProgressListener
    public final void onProgress(int i) {
        if (this.operation.networkStatusListener != null) {
            this.operation.networkStatusListener.onNetworkConnectedCallback(i);
        }
    }

    @Override // com.dalvotec.lynn.sell.control.ProgressListener
    public final void onComplete() {
        if (this.operation.networkStatusListener != null) {
            this.operation.networkStatusListener.onNetworkErrorCallback();
        }
    }
}
