/*
 * Keeps one TCP connection open on its own thread. run() connects, starts a Sender thread, then
 * loops on blocking reads and hands each chunk to the Listener, while send() only queues bytes for
 * the Sender to write. Both threads stop on the shared closed flag that close() sets. The Sender
 * also closes the client when no data has been read for too long, and run() always ends in
 * close(). With keep-alive on, a one-byte heartbeat goes out when both directions have been idle
 * past the interval.
 */
package com.dalvotec.lynn.sell.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class SocketClient implements Runnable {
    private String host; // 主机地址
    private int port; // 端口
    private Socket socket; // Socket连接
    private OutputStream out; // IO 输出流
    private InputStream in; // IO 输入流
    private boolean closed = false; // 关闭标记

    private boolean keepAlive = false; // 心跳标记

    /**
     * With the 20000 ms default, a heartbeat can go out after 20 s of silence, and the Sender
     * gives up after 60 s with no incoming data.
     */
    private int heartbeatMillis = 20_000; // 心跳包发送间隔
    private byte[] heartbeatPayload = new byte[1]; // 心跳包

    /**
     * Used only as the read timeout when keep-alive is off. The public constructor turns
     * keep-alive on and never sets this; the private one sets it and leaves keep-alive off.
     */
    private int timeoutSeconds; // 超时时间

    // 读缓存
    private byte[] readBuffer = new byte[1024];
    // 发送缓存
    private final Queue<byte[]> pendingData = new ConcurrentLinkedQueue<>();

    // 事件监听
    private Listener listener;

    /**
     * The reader thread writes lastReadTime and the Sender reads it to judge idleness;
     * lastWriteTime changes only at connect and when a heartbeat is sent.
     */
    private long lastReadTime;// 最后读到消息的时间
    private long lastWriteTime; // 最后发出消息的时间

    private SocketClient(String host, int port, int timeoutSeconds, Listener listener) {
        this.host = host;
        this.port = port;
        this.timeoutSeconds = timeoutSeconds;
        this.listener = listener;
    }

    public SocketClient(String host, int port, Listener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
        this.setKeepAlive(true);
    }

    private void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    private void setTimeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public final void run() {
        try {
            socket = new Socket(host, port);

            out = socket.getOutputStream();
            in = socket.getInputStream();

            // Both times start at the moment of connecting, so the Sender's idle checks count from
            // here rather than from zero.
            lastReadTime = System.currentTimeMillis();
            lastWriteTime = lastReadTime;

            if (listener != null) {
                listener.onConnected();
            }

            // 启动发送Sender
            new Thread(new Sender()).start();

            // 保持Socket连接
            while (!closed) {
                if (in == null) continue;
                try {
                    // Blocks until data arrives; -1 at end of stream skips the branch and reaches
                    // the break, which ends the session normally.
                    int readSize = in.read(readBuffer);
                    if (readSize >= 0) {
                        // A fresh copy is handed out because the next read reuses readBuffer.
                        byte[] out = new byte[readSize];
                        System.arraycopy(readBuffer, 0, out, 0, readSize);
                        lastReadTime = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onData(out);
                        }
                        continue;
                    }
                } catch (IOException | NullPointerException e) {
                    // A read error, or a read after close() took the buffer, ends the session.
                    e.printStackTrace();
                }
                break;
            }

            // Reached only after the read loop ends, not when connecting fails; the finally block
            // then closes the streams and socket.
            if (listener != null) {
                listener.onDisconnected();
            }
        } catch (UnknownHostException e) {
            if (listener != null) {
                listener.onError();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
            e.printStackTrace();
        } finally {
            close();
        }
    }

    public final void send(byte[] data) {
        // Messages wait in order until the Sender writes them.
        pendingData.add(data);
    }

    public final void close() {
        closed = true;
        pendingData.clear();
        // Nulling readBuffer while run() is inside read causes the next read to throw, which the
        // loop treats as a read error.
        readBuffer = null;
        try {
            if (out != null) out.close();
            if (in != null) in.close();
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final class Sender implements Runnable {
        private SocketClient client;

        public Sender() {
            client = SocketClient.this;
        }

        public final void run() {
            while (!closed) {
                try {
                    // The message is only peeked here and polled after write and flush succeed, so
                    // a failed write leaves it at the head to be retried on the next pass.
                    if (out != null && pendingData.peek() != null) {
                        out.write(pendingData.peek());
                        out.flush();
                        pendingData.poll();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 心跳包
                // 发完最后一条心跳包，更新最近一次发消息时间
                if (keepAlive) {
                    // A heartbeat needs both more than the interval since the last read and more
                    // than the interval since the last heartbeat; with the 20 s default, 25 s and
                    // 21 s respectively trigger one.
                    if (System.currentTimeMillis() - lastReadTime > heartbeatMillis) {
                        if (System.currentTimeMillis() - lastWriteTime > heartbeatMillis) {
                            lastWriteTime = System.currentTimeMillis();
                            if (out != null) {
                                try {
                                    out.write(heartbeatPayload);
                                    out.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // 读超时
                if ((!keepAlive &&
                        System.currentTimeMillis() - lastReadTime > timeoutSeconds * 1000) ||
                        (keepAlive && (System.currentTimeMillis() - lastReadTime > heartbeatMillis * 3))) {
                    // Leaving the loop closes the whole client, which also ends the read loop in
                    // run().
                    break;
                }
            }
            client.close();
        }
    }

    /**
     * Callbacks run on the thread executing run(). onConnected fires before the Sender starts,
     * onData fires per chunk, onDisconnected fires after the read loop ends, and onError fires
     * when connecting or stream setup throws.
     */
    public interface Listener {
        void onConnected();
        void onData(byte[] data);
        void onDisconnected();
        void onError();
    }
}
