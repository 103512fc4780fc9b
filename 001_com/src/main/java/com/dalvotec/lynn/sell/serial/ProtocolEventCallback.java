/*
 * Routes each decoded serial protocol event to the matching listener held by the shared
 * SerialOperation. Listeners are read again on every event, so a null listener simply drops that
 * event. The receive-data and factory-monitor listeners get nothing while machineLocked is true.
 * Banknote, coin and swipe listeners get their events whether or not the machine is locked.
 * Cell-open results, whether success or failure, also drive any pending bath-cell sequence on the
 * operation.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.util.FileLogger;

import java.util.Map;

final class ProtocolEventCallback implements SerialListener {

    private SerialOperation operation;

    ProtocolEventCallback(SerialOperation serialOperation) {
        this.operation = serialOperation;
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onText(String str) {
        // Set before any lock or listener check, so traffic is recorded even when the machine is
        // locked or no listener is attached.
        this.operation.dataReceived = true;
        StringBuilder sb = new StringBuilder("onParseData strJson = ");
        sb.append(str);
        sb.append(" --- m_bLock = ");
        sb.append(this.operation.machineLocked);
        FileLogger.deleteTbLog();
        if (this.operation.receiveDataListener != null && !this.operation.machineLocked) {
            this.operation.receiveDataListener.onReceiveData(str);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onBytes(byte[] bArr) {
        // Same as in onText: raw byte frames mark data as received before the lock check.
        this.operation.dataReceived = true;
        if (this.operation.factoryMonitorListener != null && !this.operation.machineLocked) {
            this.operation.factoryMonitorListener.onReceiveBuffer(bArr);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onPair(int i, int i2) {
        if (this.operation.receiveDataListener != null && !this.operation.machineLocked) {
            this.operation.receiveDataListener.onOpenningCellListener(i, i2);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onTriple(int i, int i2, int i3) {
        if (this.operation.receiveDataListener != null && !this.operation.machineLocked) {
            this.operation.receiveDataListener.onOpenCellSuccessListener(i, i2, i3);
        }
        // After a successful open, the bath cell at the operation's current bathCellIndex is
        // opened, as read at this moment; this happens even while locked.
        if (this.operation.hasBathCells()) {
            this.operation.openCabinetBathCell(this.operation.bathCellIndex);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onTripleB(int i, int i2, int i3) {
        if (this.operation.receiveDataListener != null && !this.operation.machineLocked) {
            this.operation.receiveDataListener.onOpenCellFailListener(i, i2, i3);
        }
        // The same step as in onTriple, so a failed open does not stop the remaining bath cells
        // from being opened.
        if (this.operation.hasBathCells()) {
            this.operation.openCabinetBathCell(this.operation.bathCellIndex);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onPairB(int i, int i2) {
        if (this.operation.banknoteListener != null) {
            this.operation.banknoteListener.onCashStorageSuccessListener(i, i2);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onPairC(int i, int i2) {
        if (this.operation.banknoteListener != null) {
            this.operation.banknoteListener.onCashStorageFailListener(i, i2);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onNamed(int i, String str) {
        if (this.operation.banknoteListener != null) {
            this.operation.banknoteListener.onCashErrorListener(i, str);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onPairE(int i, int i2) {
        if (this.operation.banknoteListener != null) {
            this.operation.banknoteListener.onCashEnableStatusListener(i, i2);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onTripleC(int i, int i2, int i3) {
        if (this.operation.banknoteListener != null) {
            this.operation.banknoteListener.onCoinStatusListener(i, i2, i3);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onPairF(int i, int i2) {
        // Without a banknote listener the event is dropped whole, and forbidCoin and changeCoin
        // below are not called either.
        if (this.operation.banknoteListener == null) {
            return;
        }
        // Coin counts reach the listener only while DeviceState reports enabled. Otherwise the
        // listener hears nothing, and forbidCoin(0) and changeCoin(0, 1) are sent to the device
        // instead.
        if (DeviceState.getEnabled()) {
            this.operation.banknoteListener.onCoinReceiveNumListener(i, i2);
            return;
        }
        this.operation.forbidCoin(0);
        this.operation.changeCoin(0, 1);
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onPairD(int i, int i2) {
        if (this.operation.banknoteListener != null) {
            this.operation.banknoteListener.onCashReceiveListener(i, i2);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onPacket(int i, Map map, int i2) {
        // The Map is handed on as the same reference, untyped, so the listener sees whatever keys
        // and values the parser stored.
        if (this.operation.receiveDataListener != null && !this.operation.machineLocked) {
            this.operation.receiveDataListener.onParseCabinetData(i, map, i2);
        }
    }

    @Override // com.dalvotec.lynn.sell.serial.SerialListener
    public final void onNamedB(int i, String str) {
        if (this.operation.swipeListener != null) {
            this.operation.swipeListener.onSwipeListener(i, str);
        }
    }
}
