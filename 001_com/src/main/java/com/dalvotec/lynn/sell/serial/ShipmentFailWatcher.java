/*
 * A background loop that times out a shipment on the shared ShipmentController. It adds one tick
 * per second. After twelve ticks it resets the timer, reports a failure if a column above zero is
 * set, and clears the shipment state.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.worker.WorkerThread;
import com.dalvotec.lynn.sell.util.FileLogger;

public final class ShipmentFailWatcher extends WorkerThread {
    private ShipmentController controller;

    private ShipmentFailWatcher(ShipmentController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        while (isRunning()) {
            FileLogger.deleteTbLog();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged and the tick below is still counted, so an
                // interrupt shortens the wait.
                e.printStackTrace();
            }
            controller.shipmentTicks++;
            if (controller.shipmentTicks >= 12) {
                controller.resetShipmentTimer();
                if (controller.listener != null && controller.column > 0) {
                    // Code 16 is reported when the controller had received data, and 18 when it
                    // had not.
                    int failCode = controller.hasReceivedData ? 16 : 18;
                    controller.listener.onShipmentFailListener(controller.row, controller.column, failCode);
                    RuntimeSettings.setSoundEnabled(true);
                    RuntimeSettings.setLightEnabled(false);
                }
                controller.resetShipmentState();
                FileLogger.deleteTbLog();
            }
        }
    }
}
