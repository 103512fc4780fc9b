/*
 * Feeds board replies built by PtyBoard.reply into a SerialFrameParser through an in-memory pipe,
 * cut at chosen byte boundaries, and checks which frames reach the listener as JSON text. The
 * constructor joins the pipe, the parser and a proxy listener that queues each onTextReceived
 * string. read writes one chunk and waits until the pipe is drained, so the parser gets each chunk
 * as a separate read. cabinetOfNextText takes the next queued text and returns its cabinetID
 * field.
 */
package com.dalvotec.lynn.sell.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 25-byte board replies as the reader thread cuts them out of the stream. */
@RunWith(RobolectricTestRunner.class)
public class SerialFrameParserTest {
    private final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
    private final PipedOutputStream board = new PipedOutputStream();
    private final PipedInputStream port;

    public SerialFrameParserTest() throws Exception {
        port = new PipedInputStream(board, 1024);
        SerialFrameParser parser = new SerialFrameParser(port);
        // The proxy answers every listener method with null and queues only onTextReceived
        // strings, so other parser events do not affect the assertions.
        parser.setEventCallback((SerialFrameParser.CabinetEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {SerialFrameParser.CabinetEventListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onTextReceived")) {
                        texts.add((String) args[0]);
                    }
                    return null;
                }));
    }

    @After
    public void closePort() throws Exception {
        // Closing the writing end lets the parser's reads on the pipe reach end of stream once the
        // test is over.
        board.close();
    }

    @Test
    public void framesSplitAcrossReadsAreJoined() throws Exception {
        byte[] first = PtyBoard.reply(0xE0, 1);
        byte[] second = PtyBoard.reply(0xE0, 3);
        // The traced cut gives reads of 10, 20 and 20 bytes. Read one is first[0..10). Read two is
        // first[10..25), which is 15 bytes, followed by second[0..5). Read three is second[5..25).
        // The middle read finishes one frame and starts the next.
        byte[] middle = new byte[20];
        System.arraycopy(first, 10, middle, 0, 15);
        System.arraycopy(second, 0, middle, 15, 5);
        read(Arrays.copyOfRange(first, 0, 10));
        read(middle);
        read(Arrays.copyOfRange(second, 5, 25));

        // The value passed as the first payload byte lands at reply index 3 and comes back as
        // cabinetID: 1 for the first frame and 3 for the second.
        assertEquals(1, cabinetOfNextText());
        assertEquals(3, cabinetOfNextText());
    }

    @Test
    public void frameWithoutTrailerIsDroppedAndTheNextOneParsed() throws Exception {
        byte[] broken = PtyBoard.reply(0xE0, 1);
        // Only the last trailer byte is zeroed. The checksum at index 22 was computed before this
        // change, so the missing trailer is the only defect in the frame.
        broken[24] = 0;
        read(broken);
        assertNull(texts.poll(300, TimeUnit.MILLISECONDS));

        // A well-formed frame written after the broken one must still come through.
        read(PtyBoard.reply(0xE0, 2));
        assertEquals(2, cabinetOfNextText());
    }

    /** Writes one chunk and waits until the reader thread has taken it, so each is one read. */
    private void read(byte[] chunk) throws Exception {
        board.write(chunk);
        board.flush();
        // The loop waits up to 100 × 10 ms for the pipe to empty. The extra 50 ms gives the parser
        // time to handle the bytes before the next chunk is written, so two chunks never arrive in
        // one read.
        for (int i = 0; i < 100 && port.available() > 0; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
    }

    private int cabinetOfNextText() throws Exception {
        String text = texts.poll(2, TimeUnit.SECONDS);
        return new JSONObject(text).getInt("cabinetID");
    }
}
