/*
 * Keeps one TCP connection to a host and port and runs it on two threads: run() connects, starts
 * WriteLoop, then reads on the calling thread and hands each chunk to the Listener. WriteLoop
 * sends the queued buffers in order and sends heartbeats when the line has been idle. It also ends
 * the session when nothing has been received for too long. Both loops share is_stop, the streams
 * and the timestamps. Whichever loop ends first calls close(), which sets is_stop and closes the
 * streams so that the other loop stops too.
 */
package com.dalvotec.lynn.sell.machine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class SocketClient implements Runnable {

  /**
   * Set only by close() and polled by both loops as their exit condition.
   */
  private boolean is_stop;
  /**
   * Reused for every read, so each chunk is copied out before delivery. close() sets it to null.
   */
  private byte[] buf;
  private String host;
  private int port;

  private Socket socket;
  private OutputStream output;
  private InputStream input;
  private Listener listener;

  private final Queue<byte[]> waitSendBuffer = new ConcurrentLinkedQueue<>();

  /**
   * When true, a heartbeat goes out after beatTime ms with no traffic in either direction. After 3
   * * beatTime ms with nothing received, the session ends.
   */
  private boolean isEnableBeat;
  private int beatTime;
  private long lastRecvTime;
  /**
   * Updated only when a heartbeat is sent, not when queued data is written.
   */
  private long lastSendTime;
  private byte[] beatBuffer;

  /**
   * Idle limit in seconds. It is used only when heartbeats are disabled.
   */
  private int offTime;

  public SocketClient(String host, int port, Listener listener) {
    is_stop = false;
    buf = new byte[1024];
    this.host = host;
    this.port = port;
    this.listener = listener;
    this.isEnableBeat = true;
    beatTime = 20000;
    beatBuffer = new byte[1];
  }

  /**
   * Disables heartbeats, so the session ends after offTime seconds with no received data.
   */
  private SocketClient(String host, int port, int offTime, Listener listener) {
    is_stop = false;
    buf = new byte[1024];
    this.host = host;
    this.port = port;
    this.offTime = offTime;
    this.listener = listener;
    isEnableBeat = false;
    beatTime = 20000;
    beatBuffer = new byte[1];
  }

  private void setEnableBeat(boolean flag) {
    isEnableBeat = flag;
  }

  private void setOutTime(int time) {
    offTime = time;
  }

  @Override
  public final void run() {
    int len;
    try {
      socket = new Socket(host, port);
      output = socket.getOutputStream();
      input = socket.getInputStream();
      // Both idle clocks start at connect time, so timeouts count from the moment of connecting.
      lastRecvTime = System.currentTimeMillis();
      lastSendTime = lastRecvTime;
      if (listener != null)
        listener.onConnected();
      // The writer starts only after the output stream exists.
      new Thread(new WriteLoop()).start();
      while (!is_stop) {
        if (input == null)
          continue;
        try {
          len = input.read(buf);
          // A count of 0 delivers an empty array. A count of -1 (end of stream) ends the loop.
          if (len >= 0) {
            byte[] bs = new byte[len];
            System.arraycopy(buf, 0, bs, 0, len);
            lastRecvTime = System.currentTimeMillis();
            if (listener != null)
              listener.onData(bs);
          } else break;
        } catch (IOException | NullPointerException e) {
          // A read error, or a read after close() took the buffer, ends the session.
          e.printStackTrace();
          break;
        }
      }
      // Reached only after a successful connect. A failed connect reports onFailure instead.
      if (listener != null)
        listener.onDisconnected();
    } catch (UnknownHostException e) {
      if (listener != null)
        listener.onFailure();
      e.printStackTrace();
    } catch (IOException e) {
      if (listener != null)
        listener.onFailure();
      e.printStackTrace();
    } finally {
      // Closing here also stops WriteLoop through is_stop.
      this.close();
    }
  }

  /**
   * Buffers wait in order until WriteLoop sends them.
   */
  public final void setPendingData(byte[] data) {
    waitSendBuffer.add(data);
  }

  public final void close() {
    is_stop = true;
    // Any buffers still queued are dropped unsent.
    waitSendBuffer.clear();
    buf = null;
    try {
      if (output != null)
        output.close();
      if (input != null)
        input.close();
      if (socket != null)
        socket.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public interface Listener {

    void onConnected();

    void onData(byte[] buffer);

    void onDisconnected();

    void onFailure();
  }

  public final class WriteLoop implements Runnable {
    private SocketClient client = SocketClient.this;

    @Override
    public final void run() {
      while (!is_stop) {
        try {
          // The buffer is removed only after the write succeeds. If the write throws, it stays at
          // the head and is retried on the next pass.
          if (client.output != null && client.waitSendBuffer.peek() != null) {
            client.output.write(client.waitSendBuffer.peek());
            client.output.flush();
            waitSendBuffer.poll();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }

        // 超过心跳间隔没有收发数据时发送心跳
        if (isEnableBeat && System.currentTimeMillis() - lastRecvTime > beatTime &&
            System.currentTimeMillis() - lastSendTime > beatTime) {
          lastSendTime = System.currentTimeMillis();
          if (output != null) {
            try {
              output.write(beatBuffer);
              output.flush();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }

        // For example, with offTime 30 the loop ends once 30000 ms pass with no received data.
        if (!isEnableBeat && System.currentTimeMillis() - lastRecvTime > offTime * 1000)
          break;
        // With the default beatTime of 20000, the loop gives up after 60000 ms of silence.
        if (isEnableBeat && System.currentTimeMillis() - lastRecvTime > 3 * beatTime)
          break;
      }

      close();
    }
  }
}
