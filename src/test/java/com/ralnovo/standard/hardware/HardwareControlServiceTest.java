package com.ralnovo.standard.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.ralnovo.standard.hardware.model.BoardInfo;
import com.ralnovo.standard.hardware.model.ErrorRecoverModel;
import com.ralnovo.standard.hardware.model.HardwareErrorCode;
import com.ralnovo.standard.hardware.utils.CrcUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The standard lock boards as a caller drives them: a socat pty pair stands for the RS-485 line,
 * and this test plays two boards of two cells each at the far end; a third is declared but silent.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareControlServiceTest {
    /**
     * The process id keeps the pty links of test runs on one machine apart.
     */
    private final String port = "/tmp/lockport-" + ProcessHandle.current().pid();
    private final String line = "/tmp/lockboard-" + ProcessHandle.current().pid();
    /**
     * The board thread fills these and the test thread reads them, hence the concurrent
     * collections.
     */
    private final List<String> frames = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Set<Integer> openLocks = ConcurrentHashMap.newKeySet();
    private final AtomicBoolean uvFaultOnce = new AtomicBoolean(true);
    private final AtomicBoolean board2ReadsUnanswered = new AtomicBoolean();
    private Process socat;
    private Thread boards;
    private boolean started;

    @Test
    public void opensDoorSeesItCloseAndSwitchesLights() throws Exception {
        HardwareControlService service = HardwareControlService.getInstance();
        // Before start the service has no line, so it returns -1.
        assertEquals(-1, service.openDoor(3));

        startLine();
        service.setOnHardwareEventListener(new HardwareControlService.OnHardwareEventListener() {
            public void feedbackDoorClosed(int cellNo) { events.add("closed " + cellNo); }
            public void onException(HardwareErrorCode e) { events.add("exception " + e.getBoardNo() + "-" + e.getCellNo() + " " + e.getErrorCode()); }
            public void onCommandResult(int cellNo, boolean success) { events.add("result " + cellNo + " " + success); }
            public void onExceptionRecover(ErrorRecoverModel e) { events.add("recover " + e.getBoardNo() + "-" + e.getCellNo() + " " + e.getErrorCode()); }
        });
        List<BoardInfo> list = new ArrayList<>();
        for (int no = 1; no <= 3; no++) { // board 3 is declared but never answers
            BoardInfo board = new BoardInfo();
            board.setBoardNo(no);
            board.setCellCount(2);
            list.add(board);
        }
        assertEquals(0, service.start(port, list, false).getErrorCode());
        // Set only once start has succeeded, so closeLine stops the service only then.
        started = true;
        // after the board check all three are read: board 3 reports its fault (1001), the others their cells
        pumpUntil(() -> service.getExistBoardList().size() == 4 && events.contains("exception 3-1 1001"));

        // global cell 3 is board 2's cell 1: write register 0x0005 (lock), value 1 (cell)
        assertTrue(service.openDoor(3) >= 0);
        pumpUntil(() -> events.contains("result 3 true") && service.getCellStatus(3).getDoorStatus() == 1);
        assertTrue(frames.contains("02 06 00 05 00 01 58 38"));
        // With no open lock left, the next door read reports the cell closed (1), which the
        // service takes as the door closing.
        openLocks.clear();
        pumpUntil(() -> events.contains("closed 3"));
        assertEquals(0, service.getCellStatus(3).getDoorStatus());

        // global cell 2 is board 1's cell 2: register 0x0001 switches its light on
        assertTrue(service.controlLight(2, true) >= 0);
        pumpUntil(() -> frames.contains("01 06 00 01 00 02 59 cb"));

        // a board that reports a fault frame (function 0x09) raises an exception, cleared by the next success
        service.controlDisinfectLight(4, true);
        pumpUntil(() -> events.contains("exception 2-2 1002"));
        // The first call used up uvFaultOnce, so this write is echoed as a success.
        service.controlDisinfectLight(4, true);
        pumpUntil(() -> events.contains("recover 2-2 1002"));

        // board 2's door reads go unanswered for a while: once it answers again it is read again
        board2ReadsUnanswered.set(true);
        pumpUntil(() -> events.stream().anyMatch(e -> e.startsWith("exception 2-1 ")));
        board2ReadsUnanswered.set(false);
        // Clearing first makes the wait below see only a read sent after board 2 answers again.
        frames.clear();
        pumpUntil(() -> frames.stream().anyMatch(f -> f.startsWith("02 03")));
    }

    @Test
    public void deviceNameIsKeptOnceMade() {
        Context context = RuntimeEnvironment.getApplication();
        String name = HardwareControlService.getDeviceName(context);
        // The name is made once and kept, so a later change of ANDROID_ID must not change it.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        assertEquals(name, HardwareControlService.getDeviceName(context));
    }

    private void startLine() throws Exception {
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + line)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Waits at most 100 × 50 ms = 5 s for socat to make both links.
        for (int i = 0; i < 100 && !(new File(port).exists() && new File(line).exists()); i++) {
            Thread.sleep(50);
        }
        // Opened here rather than in the thread, so a missing link fails the test at once.
        RandomAccessFile end = new RandomAccessFile(line, "rw");
        boards = new Thread(() -> playBoards(end));
        boards.start();
    }

    /** Answers as the boards 1 and 2 do; a frame with a wrong CRC, or for board 3, is dropped unanswered. */
    private void playBoards(RandomAccessFile end) {
        byte[] frame = new byte[8];
        try (end) {
            while (true) {
                // Every request is eight bytes: address, function, register word, value word, CRC.
                end.readFully(frame);
                if (!Arrays.equals(CrcUtils.convertCrcToBytes(frame, 6, false), Arrays.copyOfRange(frame, 6, 8)) || frame[0] == 3) {
                    continue;
                }
                // Recorded before the silence check, so requests that board 2 leaves unanswered
                // still show in frames.
                frames.add(hex(frame));
                if (frame[0] == 2 && frame[1] == 3 && board2ReadsUnanswered.get()) {
                    continue;
                }
                // Only low bytes are read, and the addresses, registers and counts used here stay
                // below 128, so the sign of byte does not matter.
                int address = frame[0], register = frame[3], value = frame[5];
                byte[] body;
                if (frame[1] == 3) {
                    // read: three registers a cell, its number, its door (0 = open) and a spare
                    body = new byte[3 + 2 * value];
                    body[0] = frame[0];
                    body[1] = 3;
                    body[2] = (byte) (2 * value);
                    // Cell n's registers start at 3(n − 1), and each cell spans 6 bytes; at is the
                    // low byte of its number word and at + 2 the low byte of its door word.
                    for (int cell = register / 3 + 1, at = 4; at < body.length; cell++, at += 6) {
                        body[at] = (byte) cell;
                        // The key address * 16 + cell stays unique while cell numbers stay below
                        // 16.
                        body[at + 2] = (byte) (openLocks.contains(address * 16 + cell) ? 0 : 1);
                    }
                } else if (register == 2 && uvFaultOnce.getAndSet(false)) {
                    // Only the first write to register 2 gets the fault frame; every later one is
                    // echoed.
                    body = new byte[] {frame[0], 9, 0, 0, 0, 1};
                } else {
                    // A write is answered by echoing the first six bytes of the request.
                    body = Arrays.copyOf(frame, 6);
                    if (register == 5) {
                        // The lock register's value is the cell, so this key matches the one the
                        // read looks up.
                        openLocks.add(address * 16 + value);
                    }
                }
                byte[] reply = Arrays.copyOf(body, body.length + 2);
                System.arraycopy(CrcUtils.convertCrcToBytes(body, body.length, false), 0, reply, body.length, 2);
                Thread.sleep(2); // the request's and the reply's time on the line at 115200 baud
                end.write(reply);
            }
        } catch (IOException | InterruptedException e) {
            // the line is gone
        }
    }

    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        // Each round moves the main looper's clock 10 ms so the service's delayed messages run,
        // for at most 1500 rounds.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // Checked again so that a timeout fails the test instead of passing.
        assertTrue(done.getAsBoolean());
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() > 0 ? " " : "").append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @After
    public void closeLine() throws Exception {
        if (started) {
            HardwareControlService.getInstance().stop();
        }
        if (socat != null) {
            // Ending socat closes the pty, so readFully throws and the board thread ends; the join
            // is bounded in case it does not.
            socat.destroy();
            socat.waitFor(5, TimeUnit.SECONDS);
            boards.join(5000);
            new File(port).delete();
            new File(line).delete();
        }
    }
}
