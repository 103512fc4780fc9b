package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.connection.DeviceManager;
import com.dalvotec.lynn.sell.util.PreferenceHelper;

/**
 * Mirrors DeviceManager's enable state into SerialOperation's machineLocked flag, which the
 * timeout tasks and the device info forwarder check before notifying some listeners; onEnable
 * locks and onDisable unlocks.
 */
final class MachineLockListener implements DeviceManager.EnableListener{
    private SerialOperation operation;
    MachineLockListener(SerialOperation operation)
    {
        this.operation = operation;
    }

    @Override
    public final void onDisable()
    {
        this.operation.machineLocked = false;
        // The flag is persisted under machine_lock_status before the shipment listener is checked,
        // so the state is saved even when no listener is set.
        PreferenceHelper.putBoolean("machine_lock_status", this.operation.machineLocked);
        if (this.operation.shipmentListener != null) {
            this.operation.shipmentListener.onLockStatusListener(false);
        }
    }

    @Override
    public final void onEnable()
    {
        this.operation.machineLocked = true;
        PreferenceHelper.putBoolean("machine_lock_status", this.operation.machineLocked);
        if (this.operation.shipmentListener != null) {
            this.operation.shipmentListener.onLockStatusListener(true);
        }
    }

}
