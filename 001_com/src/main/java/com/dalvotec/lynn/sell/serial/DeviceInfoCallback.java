package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.control.DataListener;

/**
 * Forwards device id and location readings to the registered listeners.
 */
final class DeviceInfoCallback implements DataListener {

    private SerialOperation operation;

    DeviceInfoCallback(SerialOperation serialOperation) {
        this.operation = serialOperation;
    }

    @Override // com.dalvotec.lynn.sell.control.DataListener
    public final void onMessage(String str) {
        // Only the receive-data listener is suppressed while locked; the other two always get the
        // id.
        if (this.operation.receiveDataListener != null && !this.operation.machineLocked) {
            this.operation.receiveDataListener.onDeviceIDListener(str);
        }
        if (this.operation.shipmentStatusListener != null) {
            this.operation.shipmentStatusListener.onDeviceIdListener(str);
        }
        if (this.operation.awyCabinetListener != null) {
            this.operation.awyCabinetListener.onDeviceIdListener(str);
        }
    }

    @Override // com.dalvotec.lynn.sell.control.DataListener
    public final void onReading(float f, float f2, String str) {
        if (this.operation.deviceLocationListener != null) {
            this.operation.deviceLocationListener.onDeviceLocationListener(f, f2, str);
        }
    }
}
