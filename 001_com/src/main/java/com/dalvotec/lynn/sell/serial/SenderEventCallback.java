/*
 * Receives notifications from the frame sender. Each outgoing frame is copied to the factory
 * monitor unless the machine is locked. Each periodic tick asks the device ID manager, if one is
 * present, to report status.
 */
package com.dalvotec.lynn.sell.serial;

final class SenderEventCallback implements SenderListener {

    private SerialOperation operation;

    SenderEventCallback(SerialOperation serialOperation) {
        this.operation = serialOperation;
    }

    @Override // com.dalvotec.lynn.sell.serial.SenderListener
    public final void onFrameSent(byte[] bArr) {
        if (this.operation.factoryMonitorListener != null && !this.operation.machineLocked) {
            this.operation.factoryMonitorListener.onSendBuffer(bArr);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SenderListener
    public final void onPeriodicUpdate() {
        if (this.operation.deviceIdManager != null) {
            this.operation.deviceIdManager.reportStatus();
        }
    }
}
