package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.connection.DeviceManager;

/**
 * Fans device events from DeviceManager out to the listeners held by SerialOperation: a device ID
 * goes to the receive-data, shipment and cabinet listeners, and a location goes only to the
 * location listener.
 */
final class DeviceInfoForwarder implements DeviceManager.MessageListener{
    private SerialOperation operation;

    DeviceInfoForwarder(SerialOperation operation)
    {
        this.operation = operation;
    }

    @Override
    public final void onDeviceId(String deviceId)
    {
        // Only the receive-data listener is skipped while the machine is locked; the shipment and
        // cabinet listeners still get the ID.
        if ((this.operation.receiveDataListener != null) && (!this.operation.machineLocked)) {
            this.operation.receiveDataListener.onDeviceIDListener(deviceId);
        }

        if (this.operation.shipmentListener != null) {
            this.operation.shipmentListener.onDeviceIdListener(deviceId);
        }

        if (this.operation.aywCabinetListener != null) {
            this.operation.aywCabinetListener.onDeviceIdListener(deviceId);
        }
    }

    @Override
    public final void onLocation(float longitude, float latitude, String address)
    {
        if (this.operation.locationListener != null)
            this.operation.locationListener.onDeviceLocationListener(longitude, latitude, address);
    }

}
