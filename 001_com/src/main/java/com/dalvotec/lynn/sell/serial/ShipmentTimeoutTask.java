/*
 * Enforces the single-shipment timeout started by ShipmentController.startShipment: each 1-second
 * run counts a tick, and at 12 ticks it cancels the timer, reports a failure for the current
 * target when a target is set, and clears the target.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.util.FileLogger;

import java.util.TimerTask;

final class ShipmentTimeoutTask extends TimerTask {

    private ShipmentController controller;


    ShipmentTimeoutTask(ShipmentController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.shipmentTicks++;
        if (this.controller.shipmentTicks >= 12) {
            this.controller.cancelShipmentTimer();
            if (this.controller.listener != null) {
                if (this.controller.column > 0) {
                    int error_code = 18;
                    // Code 18 if no frame has been parsed yet, 16 once any frame has been.
                    if (this.controller.hasReceivedData) {
                        error_code = 16;
                    }
                    this.controller.listener.onShipmentFailListener(this.controller.row, this.controller.column, error_code);
                    RuntimeSettings.setSoundEnabled(true);
                    RuntimeSettings.setLightEnabled(false);
                }
            }

            this.controller.resetShipmentState();
            FileLogger.deleteTbLog();
        }
    }
}
