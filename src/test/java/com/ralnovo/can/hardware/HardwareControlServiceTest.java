/*
 * Runs HardwareControlService over SerialOperation and the shared PtyBoard with two boards of 8
 * cells. Before each test, the serial link and the service are started, the service is registered
 * for cell status from SerialOperation, proxy listeners are installed and old frames are cleared.
 * Each test issues cell commands, takes the 0xB1 frames they produce from the board, and answers
 * with status pages built by status(). Results queued by the listener are then compared with the
 * expected text. Global cell n maps to board (n - 1) / 8 + 1 and cell ((n - 1) % 8) + 1 on that
 * board, as cells 9, 10 and 12 show.
 */
package com.ralnovo.can.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvotec.lynn.sell.bean.SmartCabinetCellBean;
import com.dalvotec.lynn.sell.serial.PtyBoard;
import com.dalvotec.lynn.sell.serial.SerialOperation;
import com.dalvotec.mt.CabinetControl;
import com.ralnovo.can.hardware.model.BoardInfo;
import com.ralnovo.can.hardware.model.CellLightColor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8: two CAN boards of 8 cells behind the serial link; cells are numbered 1..16 across them. */
@RunWith(RobolectricTestRunner.class)
public class HardwareControlServiceTest {
    /**
     * The listener proxy fills results with onCommandResult and onCellOpen* texts in order.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * cellStatusChangedListener texts are kept in a list so that repeats can be counted with
     * Collections.frequency.
     */
    private final List<String> changes = new CopyOnWriteArrayList<>();
    private final HardwareControlService service = HardwareControlService.getInstance();
    private PtyBoard board;

    @Before
    public void start() throws Exception {
        board = PtyBoard.shared();
        // the link at 50 ms (RULES.md); a later start or initSerial in the JVM returns at once
        SerialOperation.getInstanceof().initSerial(RuntimeEnvironment.getApplication(), "/dev/ttyS4", 0, 4800, 50, null);
        service.start(RuntimeEnvironment.getApplication(), "/dev/ttyS4", boards(), true);
        // The service becomes SerialOperation's cell-status listener, so the board's 0xB1 replies
        // reach it.
        SerialOperation.getInstanceof().setCellStatusListener(service);
        service.setOnHardwareEventListener(listener(HardwareControlService.OnHardwareEventListener.class));
        // Frames from earlier tests and start-up polls are dropped so that next() sees only this
        // test's commands.
        board.clear();
    }

    @Test
    public void lightAndQueuedDoorsGoOutInTurnAndReportTheirCells() throws Exception {
        service.controlLight(5, true);
        String first = service.openDoor(10);
        byte[] light = board.next(0xB1, 5000);
        assertCellFrame(light, 0, 5, 0);
        // The light command differs from a door command in byte 9, which is 2 here, while door
        // byte 6 stays 0.
        assertEquals(2, light[9]);
        assertNull("the door waits for the light", board.next(0xB1, 800));
        // status(0, 5, 2) puts flag 2 at payload index 2 × 5 + 1 = 11, which is reply byte 14.
        board.send(status(0, 5, 2)); // the light bit of cell 5
        assertEquals("onCommandResult 5 true null", results.poll(3, TimeUnit.SECONDS));
        assertCellFrame(board.next(0xB1, 5000), 1, 2, 1); // cell 10 = board 2 (cabinet index 1), cell 2
        String second = service.openDoor(3);
        assertNull("the second door waits for the first", board.next(0xB1, 800));
        board.send(status(1, 2, 1));
        // The result text ends with the message id that openDoor returned for cell 10.
        assertEquals("onCommandResult 10 true " + first, results.poll(3, TimeUnit.SECONDS));
        assertCellFrame(board.next(0xB1, 5000), 0, 3, 1);
        board.send(status(0, 3, 1));
        assertEquals("onCommandResult 3 true " + second, results.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void controlResultsComeWithTheirMessageIdsAndCellChangesOnce() throws Exception {
        assertEquals("m-light", service.controlLight("m-light", 4, true));
        assertCellFrame(board.next(0xB1, 5000), 0, 4, 0);
        board.send(status(0, 4, 2));
        board.send(status(0, 4, 2));
        assertEquals("onCommandResult 4 true m-light", results.poll(3, TimeUnit.SECONDS));
        // The result for a command the board never confirms arrives as false within 8 s and keeps
        // its message id.
        service.controlHeating("m-heat", 12, true); // board 2, cell 4; the board never confirms it
        assertCellFrame(board.next(0xB1, 5000), 1, 4, 0);
        assertEquals("onCommandResult 12 false m-heat", results.poll(8, TimeUnit.SECONDS));
        assertEquals(1, Collections.frequency(changes, "cellStatusChangedListener 4 COMMAND_CONTROL_LIGHT true"));
    }

    @Test
    public void cellNumbersMapOntoBoardsAndBack() throws Exception {
        service.controlLightColor(9, CellLightColor.GREEN);
        byte[] colour = board.next(0xB1, 5000);
        assertCellFrame(colour, 1, 1, 0);
        // The colour is carried in byte 7 as the ordinal of CellLightColor.
        assertEquals(CellLightColor.GREEN.ordinal(), colour[7]);
        service.controlHeating(8, false);
        byte[] heat = board.next(0xB1, 5000);
        assertCellFrame(heat, 0, 8, 0);
        // Switching heating off sets byte 10 to 1 in the cell frame.
        assertEquals(1, heat[10]);
        // Cabinet index 1, cell 8 maps back to 1 × 8 + 8 = 16.
        assertEquals(16, service.getCell(1, 8));

        // Payload index 7 is 2c + 1 for c = 3, which is the same layout status() uses, so 0x10 is
        // the flag of the board's cell 3.
        board.send(PtyBoard.reply(0xB1, 1, 0, 0, 0, 0, 0, 0, 0x10)); // board 2: goods in its cell 3
        SmartCabinetCellBean cell = null;
        // The status is polled every 50 ms for up to 3 s until the reply has been parsed.
        for (int i = 0; i < 60 && (cell == null || !cell.isCellGoodsExist()); i++) {
            Thread.sleep(50);
            cell = service.getCellStatus(11);
        }
        assertTrue(cell.isCellGoodsExist());
        // Global cell 11 is 8 + 3. getCabinetCellStatus takes the board number 2, not the cabinet
        // index, and returns the same bean object.
        assertSame(cell, service.getCabinetCellStatus(2).get(3));
    }

    @Test
    public void cabinetControlOpensACellThroughTheService() throws Exception {
        CabinetControl control = CabinetControl.getInstance();
        // CabinetControl is given the same two boards. Its cell commands go out as the same 0xB1
        // frames, and each success comes back as onCellOpenSuccessListener with the global cell.
        control.init(RuntimeEnvironment.getApplication(), "app", "http://host.example", boards());
        control.setOnCabinetListener(listener(CabinetControl.CabinetListener.class));
        control.openCellLight(2);
        control.openCell(9);
        assertCellFrame(board.next(0xB1, 5000), 0, 2, 0);
        board.send(status(0, 2, 2));
        assertEquals("onCellOpenSuccessListener 2", results.poll(3, TimeUnit.SECONDS));
        assertCellFrame(board.next(0xB1, 5000), 1, 1, 1);
        board.send(status(1, 1, 1));
        assertEquals("onCellOpenSuccessListener 9", results.poll(3, TimeUnit.SECONDS));
    }

    private static List<BoardInfo> boards() {
        List<BoardInfo> boards = new ArrayList<>();
        for (int no = 1; no <= 2; no++) {
            BoardInfo info = new BoardInfo();
            info.setBoardNo(no);
            info.setCellCount(8);
            boards.add(info);
        }
        return boards;
    }

    /** Records the open results the service reports; other events are left out. */
    private <T> T listener(Class<T> type) {
        // Each matching call becomes its method name followed by every argument's string form,
        // separated by spaces. Names starting with "cell" go to changes and the rest go to
        // results.
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    if (method.getName().matches("onCommandResult|onCellOpen.*|cellStatusChangedListener")) {
                        StringBuilder text = new StringBuilder(method.getName());
                        for (Object arg : args) {
                            text.append(' ').append(arg);
                        }
                        (method.getName().startsWith("cell") ? changes : results).add(text.toString());
                    }
                    return null;
                }));
    }

    /** A 0xB1 cell command: cabinet index (board number - 1), cell on that board, door byte. */
    private static void assertCellFrame(byte[] frame, int cabinet, int cell, int door) {
        // In a cell command frame, index 3 is the cabinet index, index 4 is the cell on that board
        // and index 6 is the door byte.
        assertNotNull("cell frame", frame);
        assertEquals(cabinet, frame[3]);
        assertEquals(cell, frame[4]);
        assertEquals(door, frame[6]);
    }

    /** The board's 0xB1 status page 0 with one cell's flags set: 1 door, 2 light, 4 disinfect, 8 heat. */
    private static byte[] status(int cabinet, int cell, int flags) {
        // The 18 payload ints fill reply indexes 3 to 20. Cell c's flags sit at payload index 2c +
        // 1, which is reply byte 2c + 4. Cell 8 takes the last payload slot, 17. Payload[1] stays
        // 0, which is the page number.
        int[] payload = new int[18];
        payload[0] = cabinet;
        payload[2 * cell + 1] = flags;
        return PtyBoard.reply(0xB1, payload);
    }
}
