/*
 * Blocking read loop that copies each chunk from an InputStream into its own array and passes it
 * to SerialCabinetParser.parseBytes on the thread running it, until end of stream or an
 * IOException.
 */
package com.dalvotec.lynn.sell.serial;

import java.io.IOException;
import java.io.InputStream;

public final class SerialReader implements Runnable {
    private SerialCabinetParser listener;
    private InputStream input;
    private byte[] buffer;

    public SerialReader(SerialCabinetParser listener, InputStream input) {
        this.listener = listener;
        this.buffer = new byte[512];
        this.input = input;
    }

    @Override
    public final void run() {
        while (this.input != null) {
            try {
                int read;
                if ((read = this.input.read(this.buffer)) > 0) {
                    // A right-sized copy is needed because the 512-byte buffer is reused by the
                    // next read; a 7-byte read passes a 7-byte array.
                    byte[] data = new byte[read];
                    System.arraycopy(this.buffer, 0, data, 0, read);
                    this.listener.parseBytes(read, data);
                    continue;
                }

                if (read >= 0) {
                    continue;
                }

                // End of stream
                return;
            } catch (IOException ex) {
                // An IO error ends the reader: the stream is broken for good.
                ex.printStackTrace();
                return;
            }
        }
    }
}
