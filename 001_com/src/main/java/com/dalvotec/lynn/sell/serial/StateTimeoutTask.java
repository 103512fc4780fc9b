/*
 * Watches the phases of a running ShipmentController plan: each 500 ms run adds 500 to elapsedMs
 * and compares it with the current phase's limit. START_WAIT reaching 6000 ms, which is 12 runs,
 * logs the step as failed with status 16 and sends the next step; RUNNING reaching 12000 ms or
 * FINISH_WAIT reaching 50000 ms stops the plan.
 */
package com.dalvotec.lynn.sell.serial;

import java.util.TimerTask;

final class StateTimeoutTask extends TimerTask {

    private ShipmentController controller;

    /**
     * Must match the schedule period in ShipmentController.restartResponseTimer, and the phase
     * values below must match the controller's.
     */
    private static final int STATE_POLL_INTERVAL_MS = 500;
    private static final int TIMEOUT_START_MS = 6000;
    private static final int TIMEOUT_RUNNING_MS = 12000;
    private static final int TIMEOUT_FINISH_MS = 50000;
    private static final int STATUS_FAILURE = 16;

    private static final int PHASE_START_WAIT = 1;
    private static final int PHASE_RUNNING = 3;
    private static final int PHASE_FINISH_WAIT = 4;

    StateTimeoutTask(ShipmentController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.elapsedMs += STATE_POLL_INTERVAL_MS;
        switch (this.controller.phase) {
            case PHASE_START_WAIT:
                if (this.controller.elapsedMs >= TIMEOUT_START_MS) {
                    this.controller.addFailRecord(this.controller.row, this.controller.column, STATUS_FAILURE);
                    this.controller.dispatchNextStep();
                }
                break;
            case PHASE_RUNNING:
                if (this.controller.elapsedMs >= TIMEOUT_RUNNING_MS) {
                    this.controller.stopPlan();
                }
                break;
            case PHASE_FINISH_WAIT:
                if (this.controller.elapsedMs >= TIMEOUT_FINISH_MS) {
                    this.controller.stopPlan();
                }
                break;
            default:
                break;
        }
    }
}
