/*
 * Drives the SerialOperation singleton against the shared PtyBoard at /dev/ttyS4. The first test
 * checks the layout of the periodic 0xE0 poll frame. It also checks that a board reply reaches the
 * OnReceiveDataListener as JSON, that reset4G_Module and shutdownMachine set flags in later 0xE0
 * frames, and that setSerialEnable(false) stops frames until it is turned back on. The second test
 * records onException* calls through a proxy and checks that fault 1004 is raised, cleared by a
 * reply and raised again. Both tests share one board queue and one SerialOperation across the JVM
 * run.
 */
package com.dalvotec.lynn.sell.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvotec.lynn.sell.listener.OnReceiveDataListener;
import com.dalvotec.lynn.sell.util.ByteUtil;
import com.ralnovo.can.hardware.HardwareControlService;
import com.ralnovo.can.hardware.model.BaseErrorModel;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1/J6: initSerial opens the port the code picks, polls the board and hands replies on. */
@RunWith(RobolectricTestRunner.class)
public class SerialLinkTest {

    @Test
    public void pollsTheBoardAndReportsItsReplies() throws Exception {
        // PtyBoard.shared takes a file lock on first use, so test JVMs on one machine use
        // /dev/ttyS4 in turn, and frames from every test land in the same queue.
        PtyBoard board = PtyBoard.shared();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        SerialOperation operation = SerialOperation.getInstanceof();
        operation.initSerial(RuntimeEnvironment.getApplication(), "/dev/ttyS4", 0, 4800, 50,
                new Listener(received));

        // This waits up to 5 s for a 16-byte frame that starts with 0xAA and carries 0xE0 at index
        // 2.
        byte[] poll = board.next(0xE0, 5000);
        assertNotNull("poll frame", poll);
        assertEquals((byte) 0x55, poll[1]);
        // Poll frames carry their checksum at index 13 and the trailer byte 0xC3 at index 14.
        // Replies are longer and use indexes 22 and 23 for these.
        assertEquals(ByteUtil.checksum(poll), poll[13]);
        assertEquals((byte) 0xC3, poll[14]);
        assertEquals(1, operation.getMachineStartTimes());

        // The payload fills reply indexes 3 to 7. Index 3 holds 2, read back as cabinetID, and
        // index 7 holds 7, read back as cabinetTemp.
        board.send(PtyBoard.reply(0xE0, 2, 1, 0, 0, 7));
        JSONObject status = new JSONObject(received.poll(5, TimeUnit.SECONDS));
        assertEquals(2, status.getInt("cabinetID"));
        assertEquals(7, status.getInt("cabinetTemp"));

        // The queue is cleared so that only frames sent after reset4G_Module are examined. The
        // loop skips ordinary polls until byte 9 is 1. It gives up only after 3 s pass with no
        // 0xE0 frame at all.
        board.clear();
        operation.reset4G_Module();
        byte[] reset = board.next(0xE0, 3000);
        while (reset != null && reset[9] != 1) {
            reset = board.next(0xE0, 3000);
        }
        assertNotNull("4G reset frame", reset);
        assertEquals(1, operation.getRest4GModelTimes());

        operation.shutdownMachine(5);
        // The shutdown request shows up as byte 6 set to 1, with the argument 5 carried in byte 7.
        byte[] shutdown = board.next(0xE0, 3000);
        while (shutdown != null && shutdown[6] != 1) {
            shutdown = board.next(0xE0, 3000);
        }
        assertNotNull("shutdown frame", shutdown);
        assertEquals(5, shutdown[7]);

        operation.setSerialEnable(false);
        // The 300 ms pause lets any poll already under way arrive before the clear. After that,
        // 500 ms must pass with no frame, and frames must return within 3 s of re-enabling.
        Thread.sleep(300);
        board.clear();
        assertNull(board.next(0xE0, 500));
        operation.setSerialEnable(true);
        assertTrue(board.next(0xE0, 3000) != null);
    }

    @Test
    public void aSilentBoardIsReportedEachTimeAndItsNextReplyClearsIt() throws Exception {
        PtyBoard board = PtyBoard.shared();
        SerialOperation operation = SerialOperation.getInstanceof();
        operation.initSerial(RuntimeEnvironment.getApplication(), "/dev/ttyS4", 0, 4800, 50, null);
        BlockingQueue<String> faults = new LinkedBlockingQueue<>();
        // Both onException and onExceptionRecover match the name prefix. Each call is recorded as
        // the method name followed by the error code of its BaseErrorModel argument.
        operation.setHardwareEventListener((HardwareControlService.OnHardwareEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {HardwareControlService.OnHardwareEventListener.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("onException")) {
                        faults.add(method.getName() + " " + ((BaseErrorModel) args[0]).getErrorCode());
                    }
                    return null;
                }));
        // One reply first puts the link in its answered state. Faults queued before that point are
        // then discarded.
        board.send(PtyBoard.reply(0xE0, 1)); // the board is there
        Thread.sleep(300);
        faults.clear();
        // 20 polls in a row go unanswered: the link to the board is reported lost (1004)
        assertEquals("onException 1004", faults.poll(10, TimeUnit.SECONDS));
        board.send(PtyBoard.reply(0xE0, 1));
        assertEquals("onExceptionRecover 1004", faults.poll(5, TimeUnit.SECONDS));
        // The second outage shows that a recovery resets the lost state, so the loss is reported
        // again.
        assertEquals("a second outage is reported too", "onException 1004", faults.poll(10, TimeUnit.SECONDS));
    }

    /**
     * Queues each onReceiveData JSON string for the test and ignores the cabinet, device and cell
     * callbacks.
     */
    private static final class Listener implements OnReceiveDataListener {
        private final BlockingQueue<String> received;

        Listener(BlockingQueue<String> received) {
            this.received = received;
        }

        @Override
        public void onReceiveData(String json) {
            received.add(json);
        }

        @Override
        public void onParseCabinetData(int event, Map cellMap, int state) {
        }

        @Override
        public void onDeviceIDListener(String deviceId) {
        }

        @Override
        public void onOpenningCellListener(int rowNo, int cellNo) {
        }

        @Override
        public void onOpenCellSuccessListener(int rowNo, int cellNo, int channel) {
        }

        @Override
        public void onOpenCellFailListener(int rowNo, int cellNo, int code) {
        }
    }
}
