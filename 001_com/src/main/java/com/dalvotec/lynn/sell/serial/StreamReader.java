package com.dalvotec.lynn.sell.serial;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read binary byte stream from input.
 */
public final class StreamReader implements Runnable {
    private InputStream input;

    private byte[] buffer;

    private SerialPacketParser owner;

    public StreamReader(SerialPacketParser serialPacketParser, InputStream in) {
        this.owner = serialPacketParser;

        this.buffer = new byte[512];
        this.input = in;
    }

    @Override
    public final void run() {
        // Loops until the stream reports end of input (read returns -1); a zero-byte read just
        // polls again, and an IOException is printed and ends it.
        while (true) {

            if (this.input == null) {
                break;
            }

            try {
                int readBytes = 0;
                if ((readBytes = this.input.read(this.buffer)) > 0) {
                    // Only the bytes actually read are copied out, so the parser never sees stale
                    // data from an earlier, longer read left in the 512-byte buffer.
                    byte[] newData = new byte[readBytes];
                    System.arraycopy(this.buffer, 0, newData, 0, readBytes);
                    this.owner.appendAndParse(readBytes, newData);
                    continue;
                } else if (readBytes < 0) {
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }

    }

}
