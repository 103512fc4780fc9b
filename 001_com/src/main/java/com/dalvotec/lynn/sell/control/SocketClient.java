/*
 * TCP client that connects and reads on its own thread, passing received data to a listener.
 * Writing and heartbeats are handed to a HeartbeatWriter thread started after connecting. The two
 * threads share the output stream, a queue of pending data, activity timestamps and the stopped
 * flag. close() from either side sets stopped, clears the queue and closes the streams and socket,
 * so both loops exit. Listener callbacks run on the reader thread: onConnected once,
 * onDataReceived per read, then onDisconnected, or onConnectFailed when connecting fails.
 */
package com.dalvotec.lynn.sell.control;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class SocketClient implements Runnable {
    private String host;
    private int port;
    private SocketListener listener;
    private Socket socket;
    OutputStream output;
    private InputStream input;
    private byte[] readBuffer;
    /**
     * Concurrent queue filled by setPendingData and drained in order by the writer thread.
     */
    final Queue<byte[]> pendingData = new ConcurrentLinkedQueue<>();
    boolean stopped;
    /**
     * Time of the last received data, set at connect and after each read; the writer uses it to
     * decide heartbeats and timeouts.
     */
    long lastActivityTime;
    long lastWriteTime;
    int heartbeatInterval;
    int timeoutSeconds;
    byte[] heartbeatPacket;
    boolean keepAlive;

    /**
     * Variant without keep-alive: the session ends after timeoutSeconds with no incoming data.
     */
    private SocketClient(String host, int port, int timeoutSeconds, SocketListener listener) {
        this.stopped = false;
        this.keepAlive = false;
        this.heartbeatInterval = 20000;
        this.readBuffer = new byte[1024];
        this.heartbeatPacket = new byte[]{0};
        this.host = host;
        this.port = port;
        this.timeoutSeconds = timeoutSeconds;
        this.listener = listener;
    }

    /**
     * Keep-alive variant: heartbeats go out after 20000 ms of idle time, and the session ends
     * after three silent intervals.
     */
    public SocketClient(String host, int port, SocketListener listener) {
        this.stopped = false;
        this.keepAlive = false;
        this.heartbeatInterval = 20000;
        this.readBuffer = new byte[1024];
        this.heartbeatPacket = new byte[]{0};
        this.host = host;
        this.port = port;
        this.listener = listener;
        this.keepAlive = true;
    }

    private void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    private void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public final void run() {
        try {
            // Connecting blocks this thread. An unknown host or a refused connection goes to
            // onConnectFailed.
            this.socket = new Socket(this.host, this.port);
            this.output = this.socket.getOutputStream();
            this.input = this.socket.getInputStream();
            this.lastActivityTime = System.currentTimeMillis();
            this.lastWriteTime = this.lastActivityTime;
            if (this.listener != null) {
                this.listener.onConnected();
            }

            (new Thread(new HeartbeatWriter(this))).start();

            while (!this.stopped) {
                if (this.input == null) {
                    continue;
                }
                try {
                    int len;
                    // A negative read length means the peer closed the stream, which ends the
                    // loop.
                    if ((len = this.input.read(this.readBuffer)) < 0) {
                        break;
                    }
                    // Each read is copied out, so the listener gets its own array while readBuffer
                    // is reused; a 10-byte read yields a 10-byte array.
                    byte[] data = new byte[len];
                    System.arraycopy(this.readBuffer, 0, data, 0, len);
                    this.lastActivityTime = System.currentTimeMillis();
                    if (this.listener != null) {
                        this.listener.onDataReceived(data);
                    }
                } catch (IOException | NullPointerException e) {
                    // A read error, or a read after close() took the buffer, ends the session.
                    e.printStackTrace();
                    break;
                }
            }

            if (this.listener != null) {
                this.listener.onDisconnected();
            }
        } catch (UnknownHostException e) {
            if (this.listener != null) {
                this.listener.onConnectFailed();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (this.listener != null) {
                this.listener.onConnectFailed();
            }
            e.printStackTrace();
        } finally {
            // Runs on every path, including failed connects, so stopped is set and any writer
            // thread stops as well.
            this.close();
        }
    }

    /**
     * Data waits in order until the writer sends it.
     */
    public final void setPendingData(byte[] data) {
        this.pendingData.add(data);
    }

    /**
     * Can be called from both threads. The streams are closed before the socket, and the socket is
     * null if it was never created.
     */
    public final void close() {
        this.stopped = true;
        this.pendingData.clear();
        this.readBuffer = null;
        try {
            if (this.output != null) {
                this.output.close();
            }
            if (this.input != null) {
                this.input.close();
            }
            if (this.socket == null) {
                return;
            }
            this.socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
