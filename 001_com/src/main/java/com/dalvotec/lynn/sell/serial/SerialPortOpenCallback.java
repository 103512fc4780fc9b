/*
 * Once the serial port streams are ready, wraps the input in a SerialFrameParser and the output in
 * a FrameSender, and stores both on the shared SerialOperation.
 */
package com.dalvotec.lynn.sell.serial;

import rentalor.serialport.SerialStreamListener;
import com.dalvotec.lynn.sell.util.FileLogger;

import java.io.InputStream;
import java.io.OutputStream;

final class SerialPortOpenCallback implements SerialStreamListener {

    private SerialOperation operation;

    private final int sendPeriodMs;

    SerialPortOpenCallback(SerialOperation serialOperation, int i) {
        this.operation = serialOperation;
        this.sendPeriodMs = i;
    }

    @Override // rentalor.serialport.SerialStreamListener
    public final void onStreamsReady(InputStream inputStream, OutputStream outputStream) {
        FileLogger.deleteTbLog();
        this.operation.reader = new SerialFrameParser(inputStream);
        // The send period given at construction is passed to the sender unchanged, and each call
        // replaces both the reader and the writer.
        this.operation.writer = new FrameSender(outputStream, this.sendPeriodMs);
    }
}
