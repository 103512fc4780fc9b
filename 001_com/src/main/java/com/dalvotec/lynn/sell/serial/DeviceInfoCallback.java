/*
 * Fans device messages and location readings out to the listeners set on the shared
 * SerialOperation, checking each for null on every call so listeners can be attached or removed at
 * any time. A device ID string goes to up to three listeners, and only the receive-data listener
 * is skipped while machineLocked is true.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.control.DataListener;

final class DeviceInfoCallback implements DataListener {

    private SerialOperation operation;

    DeviceInfoCallback(SerialOperation serialOperation) {
        this.operation = serialOperation;
    }

    @Override // com.dalvotec.lynn.sell.control.DataListener
    public final void onMessage(String str) {
        if (this.operation.receiveDataListener != null && !this.operation.machineLocked) {
            this.operation.receiveDataListener.onDeviceIDListener(str);
        }
        if (this.operation.shipmentListener != null) {
            this.operation.shipmentListener.onDeviceIdListener(str);
        }
        if (this.operation.aywCabinetListener != null) {
            this.operation.aywCabinetListener.onDeviceIdListener(str);
        }
    }

    @Override // com.dalvotec.lynn.sell.control.DataListener
    public final void onReading(float f, float f2, String str) {
        if (this.operation.locationListener != null) {
            this.operation.locationListener.onDeviceLocationListener(f, f2, str);
        }
    }
}
