package com.dalvotec.lynn.sell.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The vending board's end of a socat pty pair: collects the 16-byte frames and answers. */
public final class PtyBoard {
    private static PtyBoard shared;
    private static FileLock lock;
    private final Process socat;
    private final FileOutputStream out;
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();

    PtyBoard(String port, String board) throws Exception {
        // socat joins two ptys: the code under test opens port and this class talks on board.
        // raw,echo=0 passes bytes unchanged and sends nothing back as echo. socat's output is
        // discarded, so a full pipe cannot stall it.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + board)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // socat creates the links after it starts, so wait up to 100 × 50 ms = 5 s for both. If
        // they are still missing, the FileInputStream below throws.
        for (int i = 0; i < 100 && !(new File(port).exists() && new File(board).exists()); i++) {
            Thread.sleep(50);
        }
        FileInputStream in = new FileInputStream(board);
        out = new FileOutputStream(board);
        Thread reader = new Thread(() -> {
            byte[] frame = new byte[16];
            int length = 0;
            try {
                for (int b; (b = in.read()) >= 0; ) {
                    // Bytes are skipped until a 0xAA starts a frame, so stray bytes before a frame
                    // are dropped. After that, every frame is taken as exactly 16 bytes.
                    if (length == 0 && b != 0xAA) {
                        continue;
                    }
                    frame[length++] = (byte) b;
                    if (length == 16) {
                        // The buffer is reused for the next frame, so the queue gets a copy.
                        frames.add(frame.clone());
                        length = 0;
                    }
                }
            } catch (IOException ignored) {
                // the pty went away
            }
        });
        // A daemon thread so the read that never returns does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** One board for the whole run, at the port that SerialOperation picks on SDK 35. */
    public static synchronized PtyBoard shared() throws Exception {
        if (shared == null) {
            // /dev/ttyS4 is one per machine: test runs side by side take turns
            lock = new RandomAccessFile("/tmp/board.lock", "rw").getChannel().lock();
            shared = new PtyBoard("/dev/ttyS4", "/tmp/board");
            // socat would otherwise outlive the test run.
            Runtime.getRuntime().addShutdownHook(new Thread(shared.socat::destroy));
        }
        return shared;
    }

    /** The next frame whose command byte is {@code command}, or null after the timeout. */
    public byte[] next(int command, long timeoutMs) throws InterruptedException {
        // The deadline is absolute: frames with other commands are skipped without restarting the
        // timeout. Once it passes, poll waits no longer.
        long end = System.currentTimeMillis() + timeoutMs;
        for (byte[] f; (f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            // The command is byte 2. Masking with 0xFF lets values above 0x7F, such as 0xE0 and
            // 0xB1, match.
            if ((f[2] & 0xFF) == command) {
                return f;
            }
        }
        return null;
    }

    /**
     * Drops frames already collected, so the next call sees only frames sent after this.
     */
    public void clear() {
        frames.clear();
    }

    public void send(byte[] reply) throws IOException {
        out.write(reply);
        out.flush();
    }

    /** A 25-byte board reply: header, command, payload bytes from index 3, checksum at 22, trailer. */
    public static byte[] reply(int command, int... payload) {
        // The payload fills bytes 3..21, so at most 19 values fit. Each value is cut to its low
        // byte.
        byte[] r = new byte[25];
        r[0] = (byte) 0xAA;
        r[1] = 0x55;
        r[2] = (byte) command;
        for (int i = 0; i < payload.length; i++) {
            r[3 + i] = (byte) payload[i];
        }
        // The checksum is taken here, while bytes 22..24 are still zero.
        r[22] = com.dalvotec.lynn.sell.util.ByteUtil.checksum(r);
        r[23] = (byte) 0xC3;
        r[24] = 0x3C;
        return r;
    }
}
