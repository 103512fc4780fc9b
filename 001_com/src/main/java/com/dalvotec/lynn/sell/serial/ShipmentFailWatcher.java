package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.thread.TaskThread;
import com.dalvotec.lynn.sell.util.LogUtils2;

/**
 * Polls once a second and reports a shipment as failed after 12 ticks with no reset of the
 * controller's tick count.
 */
public final class ShipmentFailWatcher extends TaskThread {
    private ShipmentController controller;

    private ShipmentFailWatcher(ShipmentController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        while (isRunning()) {
            LogUtils2.deleteLogFile();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Ticks are counted on the controller, so code there that resets the timer restarts
            // this countdown.
            controller.shipmentTicks++;
            if (controller.shipmentTicks >= 12) {
                controller.resetShipmentTimer();
                if (controller.listener != null && controller.column > 0) {
                    // 16 if any data arrived from the board during the wait, 18 if none did.
                    int failCode = controller.hasReceivedData ? 16 : 18;
                    controller.listener.onShipmentFailListener(controller.row, controller.column, failCode);
                    DeviceState.setVisible(true);
                    DeviceState.setDebug(false);
                }
                // Runs even when no failure was reported, so a stalled shipment without a listener
                // or column is still cleared.
                controller.resetShipmentState();
                LogUtils2.deleteLogFile();
            }
        }
    }
}
