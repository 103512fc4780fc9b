/*
 * Runs beside a SocketClient's read loop and writes queued outgoing data and heartbeat packets. It
 * ends the session when the peer stays silent too long. It reads and updates the client's
 * package-visible fields directly, and calls close() on the client when its loop ends.
 */
package com.dalvotec.lynn.sell.control;

import java.io.IOException;

public final class HeartbeatWriter implements Runnable {
    private SocketClient client;

    public HeartbeatWriter(SocketClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // Each pass sends at most one queued packet. Peek then poll removes it only after a
        // successful write, so a failed write retries the same data on the next pass.
        while (!client.stopped) {

            try {
                if (client.output != null && client.pendingData.peek() != null) {
                    client.output.write(client.pendingData.peek());
                    client.output.flush();
                    client.pendingData.poll();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A heartbeat goes out only when both reading and writing have been idle longer than
            // heartbeatInterval (20000 ms by default), for example after 25 s of silence in both
            // directions.
            if (client.keepAlive && System.currentTimeMillis() - client.lastActivityTime > client.heartbeatInterval
                    && System.currentTimeMillis() - client.lastWriteTime > client.heartbeatInterval) {
                client.lastWriteTime = System.currentTimeMillis();
                if (client.output != null) {
                    try {
                        client.output.write(client.heartbeatPacket);
                        client.output.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Without keep-alive, the session ends after timeoutSeconds with no received data.
            // With keep-alive, it ends after three intervals, which is 60 s by default.
            if (!client.keepAlive && System.currentTimeMillis() - client.lastActivityTime > (long) (client.timeoutSeconds * 1000)
                    || client.keepAlive && System.currentTimeMillis() - client.lastActivityTime > 3 * client.heartbeatInterval) {
                break;
            }
        }

        client.close();
    }
}
