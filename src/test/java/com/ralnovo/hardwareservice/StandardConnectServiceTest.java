/*
 * Runs ConnectService on the standard platform against a socat pty pair, with this test answering
 * at the far end as two lock boards that speak Modbus-style RTU frames. It starts the line and the
 * board thread and then the coupling transaction. It pumps the main looper until the start-up scan
 * has seen a door that was left open and then closed. It then sends operationCell messages through
 * LinkKit.downstream and checks both the written frames and the recorded ResultListener events.
 * The static helpers boards, command, recorder and pumpUntil are also used by the CAN-platform
 * test.
 */
package com.ralnovo.hardwareservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linkkit.api.LinkKit;
import com.ralnovo.alink.devicesdk.app.AUVIotApplication;
import com.ralnovo.annotation.PlatformEnum;
import com.ralnovo.model.AUVBoardCellInit;
import com.ralnovo.standard.hardware.utils.CrcUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J10 on the standard platform: two Modbus lock boards of two cells at the far end of a socat pty. */
@RunWith(RobolectricTestRunner.class)
public class StandardConnectServiceTest {
    /**
     * The "pk" and "dn" segments match the productKey and deviceName set at the start of the test.
     */
    static final String TOPIC = "/sys/pk/dn/thing/service/operationCell";
    /**
     * Adding the process id keeps the pty link paths of test JVMs running side by side apart.
     */
    private final String port = "/tmp/cloudport-" + ProcessHandle.current().pid();
    private final String line = "/tmp/cloudboard-" + ProcessHandle.current().pid();
    private final List<String> frames = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * A lock is keyed as address × 16 + cell. For example, board 1's cell 2 is 18, and board 2's
     * cell 1 is 33.
     */
    private final Set<Integer> openLocks = ConcurrentHashMap.newKeySet();
    private Process socat;
    /**
     * The flag is set by the test thread and read by the board thread, so it is volatile.
     */
    private volatile boolean board2CommandsUnanswered;

    @Test
    public void cloudDoorCommandOpensTheCellAndTheResultReachesTheListener() throws Exception {
        AUVIotApplication.productKey = "pk";
        AUVIotApplication.deviceName = "dn";
        openLocks.add(16 + 2); // board 1's cell 2 (global cell 2) was left open
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + line)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // This waits up to 100 × 50 ms for socat to create both links.
        for (int i = 0; i < 100 && !(new File(port).exists() && new File(line).exists()); i++) {
            Thread.sleep(50);
        }
        // The board end is opened read-write so the one file both takes requests and returns
        // replies.
        RandomAccessFile end = new RandomAccessFile(line, "rw");
        new Thread(() -> playBoards(end)).start();

        ConnectService service = ConnectService.getInstance(PlatformEnum.STANDARD_BOARD, RuntimeEnvironment.getApplication());
        service.startCouplingTransaction(port, boards(2, 2));
        service.setOnHardwareEventListener(recorder(events));

        // before any cloud message: the open door is seen, then closed, and the host hears it
        pumpUntil(() -> net.zenretia.hardware.HardwareControlService.getInstance().getCellStatus(2).getDoorStatus() == 1);
        // With no lock open, the next door read returns 1 for cell 2, which the service reports
        // through feedbackDoorClosedListener.
        openLocks.clear();
        pumpUntil(() -> events.contains("feedbackDoorClosedListener 2"));

        // the start's own board checks bring the host no failure
        assertTrue(events.toString(), events.stream().noneMatch(event -> event.contains(" false ")));
        // A message with no params is rejected by an exception thrown out of downstream, not by a
        // false return.
        NullPointerException noParams = assertThrows(NullPointerException.class, () -> LinkKit.downstream(TOPIC, "{\"id\":\"1\"}"));
        assertEquals("参数为空", noParams.getMessage());

        // global cell 3 is board 2's cell 1: write register 0x0005 (lock), value 1 (cell)
        assertTrue(LinkKit.downstream(TOPIC, command(3, "_door", 1)));
        // The leading 2 in the event is the message id that command() sets, and 3 is the global
        // cell. The trailing text is the one reported for success.
        pumpUntil(() -> events.contains("resultListener 2 3 true 执行成功"));
        // The frame is address 2, function 6 (write), register 0x0005 and value 1, followed by the
        // CRC bytes 58 38.
        assertTrue(frames.contains("02 06 00 05 00 01 58 38"));

        // board 2 stops answering commands: the next one fails, and not with the last success's text
        board2CommandsUnanswered = true;
        assertTrue(LinkKit.downstream(TOPIC, command(4, "_door", 1)));
        // The test first waits for any failed result for cell 4, then requires its exact text.
        // This is how it shows that the text is not carried over from the earlier success.
        pumpUntil(() -> events.stream().anyMatch(event -> event.startsWith("resultListener 2 4 false")));
        assertTrue(events.toString(), events.contains("resultListener 2 4 false 执行失败"));
    }

    static List<AUVBoardCellInit> boards(int count, int cells) {
        List<AUVBoardCellInit> boards = new ArrayList<>();
        for (int no = 1; no <= count; no++) {
            AUVBoardCellInit board = new AUVBoardCellInit();
            board.setBoardNo(no);
            board.setCellCount(cells);
            boards.add(board);
        }
        return boards;
    }

    /** An operationCell message as the cloud sends it: one op for one cell. */
    static String command(int cellNo, String property, int command) {
        JSONObject op = new JSONObject();
        op.put("property", property);
        op.put("command", command);
        JSONObject cell = new JSONObject();
        cell.put("cellNo", cellNo);
        cell.put("opList", new JSONArray(List.of(op)));
        JSONObject params = new JSONObject();
        params.put("commandList", new JSONArray(List.of(cell)).toJSONString());
        JSONObject message = new JSONObject();
        message.put("id", "2");
        message.put("params", params);
        return message.toJSONString();
    }

    /** Records every ResultListener call as its name and arguments. */
    static HardwareService.ResultListener recorder(List<String> events) {
        return (HardwareService.ResultListener) Proxy.newProxyInstance(StandardConnectServiceTest.class.getClassLoader(),
                new Class<?>[] {HardwareService.ResultListener.class}, (proxy, method, args) -> {
                    StringBuilder text = new StringBuilder(method.getName());
                    for (Object arg : args) {
                        text.append(' ').append(arg);
                    }
                    events.add(text.toString());
                    return null;
                });
    }

    /** Moves the main looper's clock no faster than real time: a reply counts only within 30 ms of its request. */
    static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Answers as the boards do: reads give three registers a cell (number, door: 0 = open, spare). */
    private void playBoards(RandomAccessFile end) {
        // Each request is 8 bytes: address, function, register high and low, value high and low,
        // and a two-byte CRC.
        byte[] frame = new byte[8];
        try (end) {
            while (true) {
                // readFully blocks until 8 bytes have arrived. When the line closes it throws,
                // which ends the loop through the catch.
                end.readFully(frame);
                // Every request is logged before deciding whether to answer it, so frames also
                // include the writes that go unanswered.
                frames.add(String.format("%02x %02x %02x %02x %02x %02x %02x %02x", frame[0], frame[1], frame[2],
                        frame[3], frame[4], frame[5], frame[6], frame[7]));
                if (frame[0] == 2 && frame[1] == 6 && board2CommandsUnanswered) {
                    continue;
                }
                // Only the low bytes of register and value are used.
                int address = frame[0], register = frame[3], value = frame[5];
                // A write is answered by echoing its first six bytes.
                byte[] body = Arrays.copyOf(frame, 6);
                if (frame[1] == 3) {
                    // For a read of 6 registers from register 0, the body is 15 bytes with a byte
                    // count of 12. Cell 1's number is at index 4 and its door at 6, and cell 2's
                    // number is at 10 and its door at 12.
                    body = new byte[3 + 2 * value];
                    body[0] = frame[0];
                    body[1] = 3;
                    body[2] = (byte) (2 * value);
                    for (int cell = register / 3 + 1, at = 4; at < body.length; cell++, at += 6) {
                        body[at] = (byte) cell;
                        body[at + 2] = (byte) (openLocks.contains(address * 16 + cell) ? 0 : 1);
                    }
                } else if (register == 5) {
                    // A lock write stores the cell from its value as open. For example, 02 06 00
                    // 05 00 01 stores key 2 × 16 + 1 = 33.
                    openLocks.add(address * 16 + value);
                }
                byte[] reply = Arrays.copyOf(body, body.length + 2);
                // The CRC is computed over the body and appended as the last two reply bytes.
                System.arraycopy(CrcUtils.convertCrcToBytes(body, body.length, false), 0, reply, body.length, 2);
                Thread.sleep(2);
                end.write(reply);
            }
        } catch (IOException | InterruptedException e) {
            // the line is gone
        }
    }

    @After
    public void closeLine() throws Exception {
        // socat is stopped and given up to 5 s to exit, and the link files are removed so the next
        // run can create them again.
        if (socat != null) {
            socat.destroy();
            socat.waitFor(5, TimeUnit.SECONDS);
            new File(port).delete();
            new File(line).delete();
        }
    }
}
