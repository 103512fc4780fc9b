/*
 * Tracks the machine lock flag on the shared SerialOperation: onOpened sets it true, onClosed sets
 * it false, and each change is also saved under the machine_lock_status preference key.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.control.StateListener;
import com.dalvotec.lynn.sell.util.Prefs;

final class LockStatusCallback implements StateListener {

    private SerialOperation operation;

    LockStatusCallback(SerialOperation serialOperation) {
        this.operation = serialOperation;
    }

    @Override // com.dalvotec.lynn.sell.control.StateListener
    public final void onOpened() {
        this.operation.machineLocked = true;
        // Stores the field just set rather than a literal, so the saved value always matches the
        // one in memory.
        Prefs.putBoolean("machine_lock_status", this.operation.machineLocked);
    }

    @Override // com.dalvotec.lynn.sell.control.StateListener
    public final void onClosed() {
        this.operation.machineLocked = false;
        Prefs.putBoolean("machine_lock_status", this.operation.machineLocked);
    }
}
