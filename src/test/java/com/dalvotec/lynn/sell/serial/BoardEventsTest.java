/*
 * Wires every callback of the three listener interfaces to the events queue through record's
 * dynamic proxies, then drives SerialOperation against the shared PtyBoard. Commands are read back
 * from the board with next by frame type. Board replies are sent in and checked as recorded call
 * names with their arguments.
 */
package com.dalvotec.lynn.sell.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvotec.lynn.sell.bean.CabinetData;
import com.dalvotec.lynn.sell.bean.ParameterBean;
import com.dalvotec.lynn.sell.listener.BanknoteMachineListener;
import com.dalvotec.lynn.sell.listener.OnReceiveDataListener;
import com.dalvotec.lynn.sell.listener.OnSwipeListener;
import com.dalvotec.lynn.sell.util.PreferenceHelper;

import java.lang.reflect.Method;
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

/** J2, J4, J5: what the board answers reaches the caller's listeners. */
@RunWith(RobolectricTestRunner.class)
public class BoardEventsTest {
    /**
     * Listeners are called from the link's threads, so a blocking queue lets next wait for them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private PtyBoard board;
    private SerialOperation operation;

    @Before
    public void startLink() throws Exception {
        board = PtyBoard.shared();
        operation = SerialOperation.getInstanceof();
        // The same singleton is set up again before each test with fresh recording listeners.
        operation.initSerial(RuntimeEnvironment.getApplication(), "/dev/ttyS4", 0, 4800, 50,
                record(OnReceiveDataListener.class));
        operation.setOnBanknoteMachineListener(record(BanknoteMachineListener.class));
        operation.setOnSwipeListener(record(OnSwipeListener.class));
        // Drops frames from earlier tests, so next returns only frames this test caused.
        board.clear();
    }

    @Test
    public void openedCellIsReported() throws Exception {
        assertEquals(1, operation.openCell(1, 3, 0, 5, 1));
        byte[] open = board.next(0xE1, 3000);
        assertEquals(1, open[3]);
        assertEquals(3, open[4]);

        // The reply's last value selects the event: 1 reports the cell as opening, 2 as opened.
        board.send(PtyBoard.reply(0xE0, 1, 0, 3, 1));
        assertEquals("onOpenningCellListener[1, 3]", next());
        board.send(PtyBoard.reply(0xE0, 1, 0, 3, 2));
        assertEquals("onOpenCellSuccessListener[1, 3, 0]", next());
    }

    @Test
    public void unansweredBathCellTimesOutAndTheNextOneOpens() throws Exception {
        // No reply is sent, so each cell's request times out with fail code 16 before the next
        // cell's 0xD0 frame goes out.
        assertEquals(0, operation.openCabinetBathCell(0, Arrays.asList(4, 5)));
        assertEquals(4, board.next(0xD0, 3000)[4]);
        assertEquals("onOpenCellFailListener[0, 4, 16]", next());
        assertEquals(5, board.next(0xD0, 3000)[4]);
        assertEquals("onOpenCellFailListener[0, 5, 16]", next());
    }

    @Test
    public void openedBathCellIsReportedAndTheNextOneOpens() throws Exception {
        assertEquals(0, operation.openCabinetBathCell(0, Arrays.asList(6, 7)));
        assertEquals(6, board.next(0xD0, 3000)[4]);
        // board 0's status frame: byte 16 is cell 6's flags, door bit set
        board.send(PtyBoard.reply(0xD0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1));
        assertEquals("onOpenCellSuccessListener[0, 6, 0]", next());
        assertEquals(7, board.next(0xD0, 3000)[4]);
        // Cell 7's flags are at byte 18, two after cell 6's, whose door bit stays set.
        board.send(PtyBoard.reply(0xD0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1));
        assertEquals("onOpenCellSuccessListener[0, 7, 0]", next());
        // the last cell group (3) completes the cabinet's cell map, which reaches the caller
        board.send(PtyBoard.reply(0xD0, 0, 3));
        // Only the prefix is checked; the map's contents follow the brace.
        assertTrue(next().startsWith("onParseCabinetData[0, {"));
    }

    @Test
    public void cabinetTemperatureIsSentAndSaved() throws Exception {
        assertEquals(0, operation.setCabinetTemp(0, 5));
        byte[] frame = board.next(0xE2, 3000);
        assertEquals(0, frame[3]);
        assertEquals(5, frame[4]);

        // deserializeParams is private and static, so it is reached by reflection and invoked with
        // a null target on the parameterCabinet preference.
        Method load = SerialOperation.class.getDeclaredMethod("deserializeParams", String.class);
        load.setAccessible(true);
        ParameterBean saved = (ParameterBean) load.invoke(null, PreferenceHelper.getString("parameterCabinet"));
        assertEquals(5, ((CabinetData) saved.getData().get(0)).getTemperature());
    }

    @Test
    public void cashAndCardEventsReachTheirListeners() throws Exception {
        // 0x41 is 65, the amount the cash event reports.
        board.send(PtyBoard.reply(0xE3, 0, 0x41));
        assertEquals("onCashReceiveListener[0, 65]", next());
        // The bytes 0x39, 0x30, 0, 0 are read little-endian as 0x3039, which is 12345, and
        // zero-padded to ten digits for reader 2.
        board.send(PtyBoard.reply(0xE4, 2, 0x39, 0x30, 0, 0));
        assertEquals("onSwipeListener[2, 0000012345]", next());
    }

    private String next() throws InterruptedException {
        // Each event is waited for up to 10 s; if none arrives, the test fails with "no event".
        String event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        return event;
    }

    private <T> T record(Class<T> type) {
        // Each interface method call is queued as its name plus its argument list, for example
        // onCashReceiveListener[0, 65]. The declaring-class check keeps Object methods such as
        // toString out of the queue, and every call returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    // the status JSON that every poll reply brings is not an event here
                    if (method.getDeclaringClass() == type && args != null
                            && !method.getName().equals("onReceiveData")) {
                        events.add(method.getName() + Arrays.toString(args));
                    }
                    return null;
                }));
    }
}
