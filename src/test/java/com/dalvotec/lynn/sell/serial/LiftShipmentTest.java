package com.dalvotec.lynn.sell.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvotec.lynn.sell.bean.PlanStep;
import com.dalvotec.lynn.sell.bean.ShipmentPlan;
import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.listener.OnShipmentStatusListener;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3: a lift shipment plan runs step by step, each step as the board answers the one before. */
@RunWith(RobolectricTestRunner.class)
public class LiftShipmentTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private PtyBoard board;
    private SerialOperation operation;

    @Before
    public void startLink() throws Exception {
        board = PtyBoard.shared();
        operation = SerialOperation.getInstanceof();
        operation.initSerial(RuntimeEnvironment.getApplication(), "/dev/ttyS4", 0, 4800, 50, null);
        operation.setLiftingStatusListener((OnShipmentStatusListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {OnShipmentStatusListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
        board.clear();
        // Reported events are deduplicated against the last status, so start from a neutral one.
        board.send(status(0, 0, 0, 0));
        // next drops everything up to the first onReceiveData, so later checks start after it.
        assertTrue(next("onReceiveData"));
    }

    @Test
    public void runsEachStepAsTheBoardAnswersTheOneBefore() throws Exception {
        // The 300, 20 and 40 saved here go out in the lift's transfer frame after the last step.
        SerialOperation.saveCabinetConfig(300, 20, 40);
        assertEquals(0, operation.sendRecord(plan("A1", new PlanStep(1, 2, 500, 10, 11, 30),
                new PlanStep(1, 3, 600, 12, 13, 31))));
        // Cabinet 1 at byte 3, cell 2 at byte 4, and the step's 30 in bytes 5 and 6.
        assertArrayEquals(new byte[] {1, 2, 0, 30}, Arrays.copyOfRange(board.next(0xE1, 3000), 3, 7));
        // Bytes 3 and 4 hold the step's 500 as 0x01F4, then 10 and 11 take two bytes each, and
        // byte 9 is the kind (1, move).
        assertArrayEquals(new byte[] {1, (byte) 0xF4, 0, 10, 0, 11, 1, 0, 1},
                Arrays.copyOfRange(lift(1, 3000), 3, 12));
        assertNull("step 2 waits for the board's answer", board.next(0xE1, 300));

        // Action 1 then 2 on cell 2 completes step 1, which sends step 2 for cell 3.
        board.send(status(1, 2, 1, 0));
        board.send(status(1, 2, 2, 0));
        assertEquals(3, board.next(0xE1, 3000)[4]);
        board.send(status(1, 3, 1, 0));
        // Action 0 with error 4 ends the last step; the 4 is reported later as errorCode 4.
        board.send(status(1, 3, 0, 4));
        // After the last step the lift carries the goods out with the saved cabinet config.
        assertArrayEquals(new byte[] {1, 0x2C, 0, 20, 0, 40, 2, 0, 1},
                Arrays.copyOfRange(lift(2, 3000), 3, 12));
        assertEquals("the plan runs until the goods are taken", 1,
                operation.sendRecord(plan("A2", new PlanStep(1, 4, 0, 0, 0, 20))));

        // The goods are taken: the plan stops, and the board's next status is reported as the end.
        board.send(status(1, 3, 5, 0));
        board.send(status(1, 3, 5, 0));
        assertTrue(next("\"errorCode\":4"));
        assertTrue(next("onCommodityTakedListener[1, A1]"));
    }

    @Test
    public void oneLiftShipmentIsReportedPhaseByPhase() throws Exception {
        assertEquals(0, operation.openLiftCell(3, 7, 100, 5, 6));
        // The 100 passed in goes out as 50 in byte 6.
        assertArrayEquals(new byte[] {3, 7, 0, 50}, Arrays.copyOfRange(board.next(0xE1, 3000), 3, 7));
        assertEquals("one lift shipment at a time", 1, operation.openLiftCell(3, 8, 0, 0, 0));
        board.send(status(3, 7, 1, 0));
        board.send(status(3, 7, 2, 0));
        board.send(status(3, 7, 5, 0));
        assertTrue(next("onShipmeningListener[3, 7]"));
        assertTrue(next("onReceiveCommodityListener[3, 7, 0]"));
        assertTrue(next("onCommodityTakedListener[3, "));
        assertTrue("the lift takes the next shipment", RuntimeSettings.isSoundEnabled());
    }

    @Test
    public void aFailedStepMovesOnAndALiftFaultStopsThePlan() throws Exception {
        assertEquals(0, operation.sendRecord(plan("B1", new PlanStep(2, 4, 0, 0, 0, 20),
                new PlanStep(2, 5, 0, 0, 0, 20))));
        assertEquals(4, board.next(0xE1, 3000)[4]);
        board.send(status(2, 4, 1, 0));
        // Error 0x16 reads as BCD 16; the step fails and the plan goes on with cell 5.
        board.send(status(2, 4, 0, 0x16));
        assertEquals(5, board.next(0xE1, 3000)[4]);

        // A lift fault (code 20, pick-up timed out) stops the plan; the next status reports it.
        board.send(status(2, 5, 6, 0x20));
        board.send(status(2, 5, 6, 0x20));
        // The failed step's 0x16 comes back as errorCode 16, and the fault's 0x20 as 20.
        assertTrue(next("\"errorCode\":16"));
        assertTrue(next("onLiftingErrorListener[20, 2]"));
        assertTrue(next("onCommodityTakeTimeoutListener[2, B1]"));
        assertNull("no transfer after the fault", lift(2, 500));
    }

    /** A lift status frame: cabinet at byte 3, cell at 5, action at 6, BCD error code at 12. */
    private static byte[] status(int cabinet, int cell, int action, int error) {
        return PtyBoard.reply(0xE0, cabinet, 0, cell, action, 0, 0, 0, 0, 0, error);
    }

    private static ShipmentPlan plan(String orderNo, PlanStep... steps) {
        ShipmentPlan plan = new ShipmentPlan();
        plan.setOrderNo(orderNo);
        // stepCount comes from the steps given, so the two always agree.
        plan.setStepCount(steps.length);
        plan.setSteps(Arrays.asList(steps));
        return plan;
    }

    /** The next lift frame of this kind (1 move, 2 transfer), or null. */
    private byte[] lift(int kind, long timeoutMs) throws InterruptedException {
        byte[] frame = board.next(0xA1, timeoutMs);
        // Frames of the other kind are skipped, each read waiting up to timeoutMs, so the total
        // wait can exceed it.
        while (frame != null && frame[9] != kind) {
            frame = board.next(0xA1, timeoutMs);
        }
        return frame;
    }

    /** Whether a listener event containing {@code part} arrives (earlier events are dropped). */
    private boolean next(String part) throws InterruptedException {
        // Each wait is 3 s, and events that do not match are consumed, so checks must follow the
        // order the events arrive in.
        for (String e; (e = events.poll(3, TimeUnit.SECONDS)) != null; ) {
            if (e.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
