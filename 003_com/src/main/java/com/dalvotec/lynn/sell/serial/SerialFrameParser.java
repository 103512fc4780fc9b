/*
 * Turns a raw serial byte stream into cabinet events. A background StreamReader feeds each read
 * into splitFrames, which cuts it into 25-byte frames. parseFrame checks each frame's two header
 * and two trailer bytes and routes it by the command byte at index 2 to the status, cell-status,
 * cell-event or serial-number parsers. Their results go into RuntimeSettings, the per-board cell
 * maps and whichever listeners are set. All parsing runs on the reader thread, which starts in the
 * constructor, so events that arrive before a listener setter is called are dropped. frameBuffer
 * and bufferLength are shared by splitFrames and parseFrame. Flags such as openInProgress, ready
 * and lastErrorCode carry state from one frame to the next.
 */
package com.dalvotec.lynn.sell.serial;

import com.ralnovo.can.hardware.HardwareControlService;
import com.ralnovo.can.hardware.model.BaseErrorModel;
import com.ralnovo.can.hardware.model.ErrorRecoverModel;
import com.ralnovo.can.hardware.model.HardwareErrorCode;
import com.ralnovo.can.hardware.model.SerialPortCommand;
import com.dalvotec.lynn.sell.bean.SmartCabinetCellBean;
import com.dalvotec.lynn.sell.bean.ShipmentPlan;
import com.dalvotec.lynn.sell.config.RuntimeSettings;
import com.dalvotec.lynn.sell.control.ControlCommandManager;
import com.dalvotec.lynn.sell.listener.CellStatusListener;
import com.dalvotec.lynn.sell.listener.LiftStatusListener;
import com.dalvotec.lynn.sell.listener.OnAywCabinetListener;
import com.dalvotec.lynn.sell.listener.OnShipmentStatusListener;
import com.dalvotec.lynn.sell.util.BcdUtils;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SerialFrameParser {

    private final String className;
    /**
     * Last status from byte 4 of a cell-event frame for codes 62, 94 and 113; the same code is
     * only reported again after a different one.
     */
    private int lastStatusCode;
    private ShipmentController shipmentController;
    /**
     * Set when a status frame starts an open sequence (action code 1) and cleared when the
     * sequence ends, aborts or clearOpenFlag is called.
     */
    private boolean openInProgress;
    private CabinetEventListener eventCallback;

    /**
     * The two bytes that must end a frame; hasTrailer checks them at the last two indices.
     */
    private byte trailerMagic[] = {-61, 60};

    /**
     * Raw byte 21 of the last command -80 frame; it is passed to the cabinet listener with every
     * cell-status report.
     */
    private int auxValue;
    /**
     * Board number (0..3) to a map of cell index to bean, holding only the cells whose door bit is
     * currently set.
     */
    private Map openedCellMapsByBoard;
    /**
     * Board number (0..3) to a map of cell index to SmartCabinetCellBean for every cell seen so
     * far.
     */
    private Map cellMapsByBoard;
    /**
     * Holds bytes that are not yet parsed; reads of at most 512 bytes plus a remainder under 25
     * stay inside 1024.
     */
    private byte frameBuffer[];
    private int bufferLength;
    /**
     * The two bytes every frame must start with.
     */
    private byte headerMagic[] = {-86, 85};
    /**
     * Last non-zero sub-status from byte 5 of a cell-event frame, so that a repeated value is not
     * reported again; cleared by resetCellState.
     */
    private int lastSubStatus;
    /**
     * Status code (64..69) of the open that is in progress, reported with the following 16 or 17
     * and then reset to 0.
     */
    private int pendingCellState;
    /**
     * True while no cell-event open (64..69) is awaiting its 16/17 completion; it starts true so
     * that the first open is accepted.
     */
    private boolean ready;

    /**
     * Runnable that blocks on the serial stream and hands each chunk of bytes to the enclosing
     * parser.
     */
    public final class StreamReader implements Runnable {

        private InputStream stream;
        private byte buffer[] = new byte[512];
        private SerialFrameParser outer;

        @Override
        public final void run() {
            // Reads until the stream ends (-1) or a read fails: the port is gone.
            while(stream != null) {
                try {
                    int length;
                    // A zero-length read loops again, a negative one ends the thread, and a
                    // positive one is copied into an array of exactly that size so that
                    // splitFrames sees only real bytes.
                    if((length = stream.read(buffer)) > 0) {
                        byte allocation[] = new byte[length];
                        System.arraycopy(buffer, 0, allocation, 0, length);
                        outer.splitFrames(length, allocation);
                        continue;
                    }
                    if(length < 0)
                        break;
                } catch(IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        
        public StreamReader(InputStream stream) {
            outer = SerialFrameParser.this;
            this.stream = stream;
        }
    }

    /**
     * Runs a shipment plan through the controller created by setShipmentListener and returns its
     * result, or -1 when no listener has been set.
     */
    public int sendRecord(ShipmentPlan record) {
        if(shipmentController != null) {
            FileLogger.deleteTbLog();
            return shipmentController.startPlan(record);
        }
        return -1;
    }

    
    /**
     * Starts the reader thread first and then builds empty cell maps for boards 0 to 3; a frame
     * for any other board finds no map and is ignored by parseCellStatus.
     */
    public SerialFrameParser(InputStream stream) {
        className = SerialFrameParser.class.getName();
        bufferLength = 0;
        openInProgress = false;
        frameBuffer = new byte[1024];
        headerMagic = (new byte[] {
            -86, 85
        });
        lastSubStatus = 0;
        pendingCellState = 0;
        lastStatusCode = 0;
        ready = true;
        if(stream != null) {
            new Thread(new StreamReader(stream))
            .start();
        }
        cellMapsByBoard = new HashMap<Object, Object>();
        openedCellMapsByBoard = new HashMap<Object, Object>();
        for(int i = 0; i < 4; i++) {
            Map map = new HashMap<Object, Object>();
            Map map1 = new HashMap<Object, Object>();
            cellMapsByBoard.put(Integer.valueOf(i), map);
            openedCellMapsByBoard.put(Integer.valueOf(i), map1);
        }
    }

    // Appends incoming bytes and parses every complete 25-byte frame; a partial remainder is kept.
    private void splitFrames(int byteCount, byte[] data) {
        // With nothing buffered, a chunk whose first byte is not the first header byte is dropped
        // whole, so data resumes only at a chunk that starts a frame.
        if(bufferLength == 0 && data[0] != headerMagic[0])
            return;
        System.arraycopy(data, 0, frameBuffer, bufferLength, byteCount);
        bufferLength += byteCount;
        int i = 0;
        // Example: 60 bytes arrive into an empty buffer, giving two frames (bytes 0..24 and
        // 25..49) with 10 bytes left at index 50.
        int frameCount = bufferLength / 25;
        while(i < frameCount && frameCount > 0) {
            byte frame[] = new byte[25];
            System.arraycopy(frameBuffer, i * 25, frame, 0, 25);
            parseFrame(frame);
            if(++i >= frameCount) {
                bufferLength %= 25;
                // The leftover bytes after the last full frame are carried to the front of the
                // buffer only when they start with the first header byte. Otherwise the remainder
                // is discarded and the count goes back to 0.
                if(bufferLength > 0 && frameBuffer[i * 25] == headerMagic[0]) {
                    System.arraycopy(frameBuffer, i * 25, frameBuffer, 0, bufferLength);
                    continue;
                }
                bufferLength = 0;
            }
        }
    }

    /**
     * Validates one 25-byte frame and dispatches it. A frame that is misaligned or broken sets the
     * communication error 18, and a good frame clears it.
     */
    private void parseFrame(byte[] data) {
        (new StringBuilder("parseBuffer = ")).append(HexUtil.toHexDump(data));
        FileLogger.deleteTbLog();
        // When the frame lacks a header, the scan looks for a header pair at indices 0..22 or a
        // lone first header byte at 23 or 24, and moves the tail there to the front of
        // frameBuffer. Example: a header at index 10 keeps 15 bytes, so bufferLength becomes 15
        // and the check below returns. If nothing matches, the buffer is emptied.
        if(bufferLength < 25 || !hasHeader(data)) {
            // Resynchronise on the next header found inside the frame
            for(int i = 0; i < 25; i++) {
                if(i < 23) {
                    if(data[i] == headerMagic[0] && data[i + 1] == headerMagic[1]) {
                        bufferLength = 25 - i;
                        System.arraycopy(data, i, frameBuffer, 0, bufferLength);
                        break;
                    }
                } else
                if(data[i] == headerMagic[0]) {
                    bufferLength = 25 - i;
                    System.arraycopy(data, i, frameBuffer, 0, bufferLength);
                    break;
                }
                if(i == 24)
                    bufferLength = 0;
            }
        }
        if(bufferLength < 25)
            return;
        if(hasHeader(data)) {
            if(hasTrailer(data)) {
                // The command byte is compared as a signed Java byte, so values of 128 and above
                // appear as negatives here.
                switch(data[2]) {
                    case -48: 
                    case -79: 
                        parseCellStatus(data);
                        break;
                    case -32: 
                        parseStatus(data);
                        resetCellState();
                        break;
                    case -28: 
                        parseSerialNumber(data);
                        break;
                    case -80: 
                        // For this command, byte 21 is stored as the scale factor unscaled.
                        // parseStatus, by contrast, stores a BCD value divided by 10.
                        auxValue = data[21] & 0xff;
                        RuntimeSettings.setScaleFactor((float)auxValue);
                        parseCellStatus(data);
                        break;
                    case -29: 
                        parseCellEvent(data);
                        break;
                    case -96: 
                    case -95: 
                    case -94: 
                    case -64: 
                        break;
                    default: 
                        parseStatus(data);
                        break;
                }
                // Every frame with a valid header and trailer reaches the raw callback, including
                // commands the switch ignores.
                if(eventCallback != null)
                    eventCallback.onRawFrame(data);
                // A valid frame ends an earlier framing error: reportError with code 0 sends one
                // recover notice for code 18.
                if(lastErrorCode == 18)
                    reportError(0, 0, 0);
            } else {
                reportError(0, 0, 18);
            }
        } else {
            reportError(0, 0, 18);
        }
    }

    /**
     * Copies status bytes 3..21 into RuntimeSettings, runs the debug cell-open sequence, and
     * publishes the stored values as JSON. Any attached shipment controller then also gets the
     * frame.
     */
    private void parseStatus(byte[] data) {
        (new StringBuilder("parseData = --------- ")).append(HexUtil.toHexDump(data));
        FileLogger.deleteTbLog();
        RuntimeSettings.setHeartbeatInterval(data[3] & 0xff);
        RuntimeSettings.setReconnectInterval(data[4] & 0xff);
        RuntimeSettings.setUploadInterval(data[5] & 0xff);
        int actionCode = data[6] & 0xff;
        RuntimeSettings.setPollInterval(actionCode);
        // Batch size here and retry limit below are stored as signed bytes without masking, so a
        // raw 0xFF is stored as -1, not 255.
        RuntimeSettings.setBatchSize(data[7]);
        RuntimeSettings.setMaxRetries(data[8] & 0xff);
        int timeoutMs;
        // Any timeout byte above 1 is stored as 1, so the stored value is only ever 0 or 1.
        RuntimeSettings.setTimeoutMs((timeoutMs = data[9] & 0xff) > 1 ? 1 : timeoutMs);
        RuntimeSettings.setBrightness(data[10] & 0xff);
        RuntimeSettings.setBufferSize(data[11] & 0xff);
        int errorCode = BcdUtils.decodeBcd(data[12]);
        RuntimeSettings.setQueueLimit(errorCode);
        RuntimeSettings.setThreadCount(BcdUtils.decodeBcd(data[13]));
        // Big-endian 16-bit value from bytes 14 and 15; for example 0x01 and 0x2C give 1*256 + 44
        // = 300.
        int interval = (data[14] & 0xff) * 256 + (data[15] & 0xff);
        RuntimeSettings.setStatusInterval(interval);
        RuntimeSettings.setLogLevel(data[16] & 0xff);
        RuntimeSettings.setContrast(data[17] & 0xff);
        RuntimeSettings.setScaleFactor((float)BcdUtils.decodeBcd(data[21]) / 10F);
        RuntimeSettings.setErrorCode(data[18] & 0xff);
        RuntimeSettings.setRetryLimit(data[19]);
        RuntimeSettings.setLastSeq(data[20] & 0xff);
        // The open sequence is followed only when no shipment controller exists, debug mode is on,
        // and this frame's board and cell bytes (3 and 5) equal the counters of the open that was
        // requested. Action 1 starts the sequence. After that, action 2 or error 4 aborts it and
        // error 10 finishes it. Both end by resetting the counters.
        if(shipmentController == null && RuntimeSettings.isDebugEnabled() && isSelectedCellMatch()) {
            int sentCount = RuntimeSettings.getSentCount();
            int failCount = RuntimeSettings.getFailCount();
            if(actionCode == 1) {
                openInProgress = true;
                if(eventCallback != null)
                    eventCallback.onCellSelected(sentCount, failCount);
            }
            if(openInProgress && actionCode == 2) {
                abortOpen(sentCount, failCount, errorCode);
            } else
            if(openInProgress && errorCode == 4) {
                abortOpen(sentCount, failCount, errorCode);
            } else
            if(openInProgress && errorCode == 10) {
                openInProgress = false;
                RuntimeSettings.resetCounters();
                if(eventCallback != null)
                    eventCallback.onCellOpenFinished(sentCount, failCount, errorCode);
            }
        }
        // The JSON reads values back from RuntimeSettings, so the clamped timeout appears under
        // its key, while "humidity" carries the raw byte 9.
        Map map = new HashMap();
        map.put("cabinetID", RuntimeSettings.getHeartbeatInterval());
        map.put("buttonKey", RuntimeSettings.getReconnectInterval());
        map.put("cabinetTemp", RuntimeSettings.getBatchSize());
        map.put("cabinetLight", RuntimeSettings.getMaxRetries());
        map.put("defogStatus", RuntimeSettings.getTimeoutMs());
        map.put("cabinetDoor", RuntimeSettings.getBufferSize());
        map.put("errorCode", RuntimeSettings.getQueueLimit());
        map.put("recentErrCode", RuntimeSettings.getThreadCount());
        map.put("recentErrTime", RuntimeSettings.getStatusInterval());
        map.put("tempControlStatus", RuntimeSettings.getLogLevel());
        map.put("mcuVersion", RuntimeSettings.getScaleFactor());
        map.put("settingTemp", RuntimeSettings.getBrightness());
        map.put("currentAD", RuntimeSettings.getContrast());
        map.put("subsidiaryTemp", RuntimeSettings.getRetryLimit());
        map.put("dropGoodsSignal", RuntimeSettings.getLastSeq());
        map.put("ageingStatus", RuntimeSettings.getErrorCode());
        map.put("humidity", Integer.valueOf(data[9] & 0xff));
        map.put("bodyTemp", Integer.valueOf(data[18] & 0xff));
        map.put("settingHumidity", Integer.valueOf(data[19] & 0xff));
        if(eventCallback != null)
            eventCallback.onTextReceived(JsonUtils.mapToJsonString(map));
        if(shipmentController != null)
            shipmentController.parseFrame(data);
    }

    private void handleOpenSequence(int actionCode, int errorCode) {
        if(RuntimeSettings.isDebugEnabled() && isSelectedCellMatch()) {
            int sentCount = RuntimeSettings.getSentCount();
            int failCount = RuntimeSettings.getFailCount();
            if(actionCode == 1) {
                openInProgress = true;
                if(eventCallback != null)
                    eventCallback.onCellSelected(sentCount, failCount);
            }
            if(openInProgress && actionCode == 2)
                abortOpen(sentCount, failCount, errorCode);
            else
            if(openInProgress && errorCode == 4)
                abortOpen(sentCount, failCount, errorCode);
            else
            if(openInProgress && errorCode == 10) {
                openInProgress = false;
                RuntimeSettings.resetCounters();
                if(eventCallback != null)
                    eventCallback.onCellOpenFinished(sentCount, failCount, errorCode);
            }
        }
    }

    /**
     * Ends an open sequence with a failure: it resets the requested counters, clears the flag, and
     * reports the board, cell and error code through onCellOpened.
     */
    private void abortOpen(int boardNo, int cellNo, int errorCode) {
        RuntimeSettings.resetCounters();
        openInProgress = false;
        if(eventCallback != null)
            eventCallback.onCellOpened(boardNo, cellNo, errorCode);
    }

    /**
     * Decodes a cell-event frame: board from byte 3, status from byte 4, sub-status from byte 5,
     * and a cell count with an extra value from bytes 6 and 7. Nothing is parsed or changed when
     * no event callback is set.
     */
    private void parseCellEvent(byte[] data) {
        int boardNo = data[3] & 0xff;
        if(eventCallback != null) {
            int statusCode = data[4] & 0xff;
            if(!RuntimeSettings.isReady())
                RuntimeSettings.setReady(true);
            // Codes 64..69 start an open only while ready is true. The matching 16 or 17 is
            // accepted only while ready is false and reports the stored code. For example, 65 then
            // 16 gives onCellOpening(b, 65) and then onCellUnlocked(b, 65). A second 65 that
            // arrives before the 16 is ignored. Codes not listed here are ignored.
            switch(statusCode) {
            case 62: // '>'
                if(lastStatusCode != statusCode) {
                    lastStatusCode = statusCode;
                    eventCallback.onCellStateChanged(boardNo, statusCode);
                }
                break;

            case 16: // '\020'
            case 17: // '\021'
                if(ready) {
                    break;
                }
                ready = true;
                if(statusCode == 16)
                    eventCallback.onCellUnlocked(boardNo, pendingCellState);
                else
                    eventCallback.onCellLockChanged(boardNo, pendingCellState);
                pendingCellState = 0;
                break;

            case 64: // '@'
            case 65: // 'A'
            case 66: // 'B'
            case 67: // 'C'
            case 68: // 'D'
            case 69: // 'E'
                if(ready) {
                    ready = false;
                    pendingCellState = statusCode;
                    eventCallback.onCellOpening(boardNo, statusCode);
                }
                break;

            case 94: // '^'
            case 113: // 'q'
                if(lastStatusCode != statusCode) {
                    lastStatusCode = statusCode;
                    eventCallback.onCellStateChanged(boardNo, statusCode);
                }
                break;

            // Code 120 clears the global ready flag, which the next cell-event frame sets again on
            // entry.
            case 120: // 'x'
                RuntimeSettings.setReady(false);
                break;

            case 32: // ' '
            case 33: // '!'
            case 34: // '"'
            case 35: // '#'
            case 36: // '$'
            case 37: // '%'
            case 38: // '&'
            case 39: // '\''
            case 40: // '('
            case 41: // ')'
            case 42: // '*'
            case 43: // '+'
            case 44: // ','
            case 45: // '-'
            case 46: // '.'
            case 47: // '/'
                // Codes 32..47 are sent as lowercase hex text; for example 42 becomes "2a".
                eventCallback.onCellCodeReceived(boardNo, Integer.toHexString(statusCode));
                break;
            }
            int subStatus;
            // A sub-status of 0 is never reported, and a non-zero value is reported only when it
            // differs from the last one.
            if((subStatus = data[5] & 0xff) != 0 && lastSubStatus != subStatus) {
                lastSubStatus = subStatus;
                if(subStatus > 0)
                    eventCallback.onCellSubStatusChanged(boardNo, subStatus);
            }
            int cellCount = data[6] & 0xff;
            int extraData = data[7] & 0xff;
            // A cell count of 0 or 1 is not reported.
            if(cellCount > 1)
                eventCallback.onCellCountReported(boardNo, cellCount, extraData);
        }
    }

    private void dispatchCellEvent(int boardNo, int statusCode) {
        if(!RuntimeSettings.isReady())
            RuntimeSettings.setReady(true);
        switch(statusCode) {
        case 62: // '>'
            if(lastStatusCode != statusCode) {
                lastStatusCode = statusCode;
                eventCallback.onCellStateChanged(boardNo, statusCode);
            }
            break;

        case 16: // '\020'
        case 17: // '\021'
            if(ready) {
                break;
            }
            ready = true;
            if(statusCode == 16)
                eventCallback.onCellUnlocked(boardNo, pendingCellState);
            else
                eventCallback.onCellLockChanged(boardNo, pendingCellState);
            pendingCellState = 0;
            break;

        case 64: // '@'
        case 65: // 'A'
        case 66: // 'B'
        case 67: // 'C'
        case 68: // 'D'
        case 69: // 'E'
            if(ready) {
                ready = false;
                pendingCellState = statusCode;
                eventCallback.onCellOpening(boardNo, statusCode);
            }
            break;

        case 94: // '^'
        case 113: // 'q'
            if(lastStatusCode != statusCode) {
                lastStatusCode = statusCode;
                eventCallback.onCellStateChanged(boardNo, statusCode);
            }
            break;

        case 120: // 'x'
            RuntimeSettings.setReady(false);
            break;

        case 32: // ' '
        case 33: // '!'
        case 34: // '"'
        case 35: // '#'
        case 36: // '$'
        case 37: // '%'
        case 38: // '&'
        case 39: // '\''
        case 40: // '('
        case 41: // ')'
        case 42: // '*'
        case 43: // '+'
        case 44: // ','
        case 45: // '-'
        case 46: // '.'
        case 47: // '/'
            eventCallback.onCellCodeReceived(boardNo, Integer.toHexString(statusCode));
            break;
        }
    }

    private void dispatchCellCount(int boardNo, int cellCount, int extraData) {
        if(cellCount > 1)
            eventCallback.onCellCountReported(boardNo, cellCount, extraData);
    }

    /**
     * Clears the pending open code and the last sub-status, so the next non-zero sub-status is
     * reported even if it is unchanged; parseFrame calls this after each -32 status frame.
     */
    public final void resetCellState() {
        pendingCellState = 0;
        lastSubStatus = 0;
    }

    /**
     * A one-byte array that holds only the first header byte also counts as a header.
     */
    private boolean hasHeader(byte[] data) {
        if(data == null)
            return false;
        if(data.length == 1 && data[0] == headerMagic[0])
            return true;
        return data[0] == headerMagic[0] && data[1] == headerMagic[1];
    }

    /**
     * Compares the last two bytes with the trailer; like hasHeader, a single-byte array is matched
     * against the first byte only.
     */
    private boolean hasTrailer(byte[] data) {
        if(data == null)
            return false;
        if(data.length == 1 && data[0] == trailerMagic[0])
            return true;
        int length = data.length;
        return data[length - 2] == trailerMagic[0] && data[length - 1] == trailerMagic[1];
    }

    final void setEventCallback(CabinetEventListener listener) {
        eventCallback = listener;
    }

    /**
     * Compares the board and cell bytes saved by the last parseStatus (bytes 3 and 5) with the
     * counters of the open that was requested.
     */
    private static boolean isSelectedCellMatch() {
        if(RuntimeSettings.getHeartbeatInterval() != RuntimeSettings.getSentCount())
            return false;
        return RuntimeSettings.getUploadInterval() == RuntimeSettings.getFailCount();
    }

    /**
     * Drops a running open sequence without sending any callback or resetting the counters.
     */
    public final void clearOpenFlag() {
        openInProgress = false;
    }

    // Odd bytes 5..19 carry a cell temperature, the following even byte that cell's flag bits.
    private void parseCellStatus(byte[] data) {
        // The board comes from byte 3 and the block of eight cells from byte 4.
        int serialByte = data[3] & 0xff;
        int baseAddress = data[4] & 0xff;
        Map statusMap = null;
        Map openMap = null;
        if(cellMapsByBoard != null)
            statusMap = (Map)cellMapsByBoard.get(Integer.valueOf(serialByte));
        if(openedCellMapsByBoard != null)
            openMap = (Map)openedCellMapsByBoard.get(Integer.valueOf(serialByte));
        if(statusMap == null || openMap == null)
            return;
        int temperature = 0;
        for(int i = 5; i < 21; i++) {
            if(i % 2 == 0) {
                boolean isDoorOpen = (data[i] & 1) == 1;
                boolean isCellOpen = (data[i] >> 1 & 1) == 1;
                boolean isCleaning = (data[i] >> 2 & 1) == 1;
                boolean isHeating = (data[i] >> 3 & 1) == 1;
                boolean hasProduct = (data[i] >> 4 & 1) == 1;
                // Each flag byte belongs to cell base*8 + (i-3)/2. With base 0, i = 6 gives cell 1
                // and i = 20 gives cell 8; with base 2 the cells are 17..24.
                int cellIndex = baseAddress * 8 + (i - 3) / 2;
                if(!statusMap.containsKey(Integer.valueOf(cellIndex))) {
                    SmartCabinetCellBean bean = new SmartCabinetCellBean();
                    statusMap.put(Integer.valueOf(cellIndex), bean);
                }
                // Bit 7 of the temperature byte before the flags is the cold flag.
                boolean isCold = (data[i - 1] & 128) == 128;
                // Must run before the bean setters below, because it detects changes by comparing
                // the new bits with the values still held in the bean.
                syncCellStatus(serialByte, cellIndex, isDoorOpen, isCellOpen, isHeating, isCleaning, hasProduct, isCold);
                if(statusMap.containsKey(Integer.valueOf(cellIndex))) {
                    SmartCabinetCellBean bean = (SmartCabinetCellBean)statusMap.get(Integer.valueOf(cellIndex));
                    bean.setCellTemp(temperature);
                    bean.setCellColdOpen(isCold);
                    bean.setCellLockOpen(isDoorOpen);
                    bean.setCellLightOpen(isCellOpen);
                    bean.setCellCleanseOpen(isCleaning);
                    bean.setCellHeatingOpen(isHeating);
                    bean.setCellGoodsExist(hasProduct);
                    statusMap.put(Integer.valueOf(cellIndex), bean);
                    // The opened map follows the door bit: it adds the cell while the bit is set
                    // and removes it when the bit clears. feedbackDoorClosed is sent only on that
                    // open-to-closed change.
                    if(isDoorOpen) {
                        openMap.put(Integer.valueOf(cellIndex), bean);
                    } else
                    if(openMap.containsKey(Integer.valueOf(cellIndex))) {
                        openMap.remove(Integer.valueOf(cellIndex));
                        if(hardwareListener != null)
                            hardwareListener.feedbackDoorClosed(getCellNo(serialByte, cellIndex));
                    }
                }
                // A light, heating or disinfect command that is being tracked is confirmed once
                // its cell's bit reads on; the operation reports it with its message id.
                ControlCommandManager commands = ControlCommandManager.getInstance();
                if(isCellOpen && commands.matchesLight(serialByte, cellIndex)
                        || isHeating && commands.matchesHeating(serialByte, cellIndex)
                        || isCleaning && commands.matchesDisinfect(serialByte, cellIndex))
                    SerialOperation.getInstanceof().onCellOpened(serialByte, cellIndex, true);
            } else {
                temperature = data[i] & 0xff;
            }
        }
        // The operation hands the same cell map to OnReceiveDataListener.
        if(baseAddress >= RuntimeSettings.getAttempts() && eventCallback != null)
            eventCallback.onCellStatusUpdate(serialByte, statusMap, data[21] == -79 ? 177 : 0);
        if(baseAddress >= RuntimeSettings.getAttempts() && awCabinetListener != null) {
            int heatingFlag = 0;
            if(data[21] == -79)
                heatingFlag = data[21] & 0xff;
            awCabinetListener.onCabinetStatusCallback(serialByte, statusMap, openMap, auxValue, heatingFlag);
        }
        // Confirms a requested debug open once the requested board's frame shows the requested
        // cell in the opened map. The counters are reset first, so the success is reported only
        // once.
        if(RuntimeSettings.isDebugEnabled() && serialByte == RuntimeSettings.getSentCount() && openMap.containsKey(Integer.valueOf(RuntimeSettings.getFailCount()))) {
            int cellNoToOpen = RuntimeSettings.getFailCount();
            RuntimeSettings.resetCounters();
            if(awCabinetListener != null) {
                int heatingFlag = 0;
                if(data[21] == -79)
                    heatingFlag = data[21] & 0xff;
                awCabinetListener.onCellOpenSuccessCallback(serialByte, cellNoToOpen, heatingFlag);
            }
            if(hardwareListener != null) {
                int cellNo = getCellNo(serialByte, cellNoToOpen);
                hardwareListener.onCommandResult(cellNo, true, HardwareControlService.getInstance().getCellOpenMessage(cellNo));
            }
            if(cellOpenListener != null)
                cellOpenListener.onCellOpenFinish(serialByte, cellNoToOpen, true);
            // The operation reports the success too and opens the next cell of a batch.
            if(eventCallback != null)
                eventCallback.onCellOpened(serialByte, cellNoToOpen, 0);
        }
        // For command -79 frames, byte 21 is passed as a device error code for the block's first
        // cell; for example, block 1 reports cell 9.
        if(data[2] == -79)
            reportError(serialByte, 1 + baseAddress * 8, data[21] & 0xff);
    }

    /**
     * Sends one cellStatusChangedListener call for each of the six flags whose new value differs
     * from the cached bean. Cells not yet in the board's map, and boards without a hardware
     * listener, produce no calls.
     */
    private void syncCellStatus(int boardNo, int cellNo, boolean doorOpen, boolean lightOpen,
                                boolean heatingOpen, boolean cleanseOpen, boolean goodsExist, boolean coldOpen) {
        Map cells = getCellMap(boardNo);
        if (cells == null || !cells.containsKey(cellNo)) {
            return;
        }
        SmartCabinetCellBean cellBean = (SmartCabinetCellBean) cells.get(cellNo);
        if (cellBean == null) {
            return;
        }
        boolean oldDoor = cellBean.isCellLockOpen();
        boolean oldLight = cellBean.isCellLightOpen();
        boolean oldHeating = cellBean.isCellHeatingOpen();
        boolean oldCleanse = cellBean.isCellCleanseOpen();
        boolean oldGoods = cellBean.isCellGoodsExist();
        boolean oldCold = cellBean.isCellColdOpen();
        // Converts the board-local cell into the cell number that HardwareControlService uses, so
        // listeners see that numbering.
        int globalCellNo = getCellNo(boardNo, cellNo);
        if (hardwareListener != null) {
            if (doorOpen != oldDoor) {
                notifyCellStatusChanged(globalCellNo, SerialPortCommand.COMMAND_CONTROL_DOOR, doorOpen);
            }
            if (lightOpen != oldLight) {
                notifyCellStatusChanged(globalCellNo, SerialPortCommand.COMMAND_CONTROL_LIGHT, lightOpen);
            }
            if (heatingOpen != oldHeating) {
                notifyCellStatusChanged(globalCellNo, SerialPortCommand.COMMAND_CONTROL_HEATING, heatingOpen);
            }
            if (cleanseOpen != oldCleanse) {
                notifyCellStatusChanged(globalCellNo, SerialPortCommand.COMMAND_CONTROL_DISINFECT_LIGHT, cleanseOpen);
            }
            if (goodsExist != oldGoods) {
                notifyCellStatusChanged(globalCellNo, SerialPortCommand.COMMAND_CONTROL_GOODS_EXITS, goodsExist);
            }
            if (coldOpen != oldCold) {
                notifyCellStatusChanged(globalCellNo, SerialPortCommand.COMMAND_CONTROL_COLD, coldOpen);
            }
        }
    }

    private void notifyCellStatusChanged(int globalCellNo, SerialPortCommand command, boolean open) {
        if (hardwareListener != null) {
            hardwareListener.cellStatusChangedListener(globalCellNo, command, open);
        }
    }

    private void parseReserved(byte[] data) {
    }

    /**
     * Bytes 7 down to 4 are joined as hex text, read as a base-16 long, and written in decimal
     * padded with zeros to 10 characters. For example, the text "12345678" gives 305419896, which
     * becomes "0305419896".
     */
    private void parseSerialNumber(byte[] data) {
        int serialByte = data[3] & 0xff;
        StringBuffer buffer = new StringBuffer(8);
        for(int i = 7; i > 3; i--)
            buffer.append(HexUtil.toHex(data[i]));
        String hexString = String.valueOf(Long.valueOf(buffer.toString(), 16));
        int length = hexString.length();
        StringBuffer buffer1 = new StringBuffer(10);
        for(int i = 0; i < 10 - length; i++)
            buffer1.append("0");
        buffer1.append(hexString);
        String serial = buffer1.toString();
        FileLogger.deleteTbLog();
        if(eventCallback != null)
            eventCallback.onSerialNumberReceived(serialByte, serial);
    }

    /**
     * Reports only changes of error code, so a repeated code is sent once. A change to 0 sends a
     * recover notice that carries the previous code, and any other change sends an error; the new
     * code is then remembered.
     */
    public final void reportError(int boardNo, int cellId, int errorCode) {
        if(errorCode != lastErrorCode) {
            if(errorCode == 0)
                notifyRecover(boardNo, cellId, lastErrorCode);
            else
                notifyError(boardNo, cellId, errorCode);
            lastErrorCode = errorCode;
        }
    }

    private void notifyRecover(int boardNo, int cellNo, int errorCode) {
        ErrorRecoverModel model = (ErrorRecoverModel)fillErrorModel(new ErrorRecoverModel(), boardNo, cellNo, errorCode);
        if(hardwareListener != null)
            hardwareListener.onExceptionRecover(model);
    }

    private void notifyError(int boardNo, int cellNo, int errorCode) {
        HardwareErrorCode errorDetail = (HardwareErrorCode)fillErrorModel(new HardwareErrorCode(), boardNo, cellNo, errorCode);
        if(hardwareListener != null)
            hardwareListener.onException(errorDetail);
    }

    /**
     * Maps device codes 4, 16, 17, 18 and 19 to error ids 1000, 1002, 1005, 1001 and 1004, each
     * with a fixed message; every other code gives id 0 and an empty message. The cell number is
     * converted through getCellNo.
     */
    private BaseErrorModel fillErrorModel(BaseErrorModel model, int boardNo, int cellNo, int errorCode) {
        int unifiedCellNo = getCellNo(boardNo, cellNo);
        int errId = 0;
        String errDesc = "";
        switch(errorCode) {
        case 0: // '\0'
            errId = 0;
            errDesc = "";
            break;

        case 4: // '\004'
            errId = 1000;
            errDesc = "\u9501\u7EBF\u677E\u52A8\u6216\u9501\u6545\u969C";
            break;

        case 16: // '\020'
            errId = 1002;
            errDesc = "\u5355\u683C\u63A7\u5236\u677F\u901A\u8BAF\u5F02\u5E38";
            break;

        case 17: // '\021'
            errId = 1005;
            errDesc = "\u5355\u683C\u63A7\u5236\u677F\u79BB\u7EBF";
            break;

        case 18: // '\022'
            errId = 1001;
            errDesc = "\u6570\u636E\u8F6C\u63A5\u677F\u901A\u8BAF\u5F02\u5E38";
            break;

        case 19: // '\023'
            errId = 1004;
            errDesc = "\u6570\u636E\u8F6C\u63A5\u677F\u79BB\u7EBF";
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
        default:
            errId = 0;
            errDesc = "";
            break;
        }
        model.setBoardNo(boardNo);
        model.setCellNo(unifiedCellNo);
        model.setErrorCode(errId);
        model.setErrorMessage(errDesc);
        return model;
    }

    private static int getCellNo(int boardNo, int cellNo) {
        HardwareControlService service = HardwareControlService.getInstance();
        return service.getCell(boardNo, cellNo);
    }

    /**
     * Creates the shipment controller on first use. From then on parseStatus forwards every status
     * frame to it and skips its own debug open sequence, and sendRecord and sendShipment start to
     * act.
     */
    public final void setShipmentListener(OnShipmentStatusListener listener) {
        if(shipmentController == null)
            shipmentController = new ShipmentController();
        if(shipmentController != null)
            shipmentController.setShipmentStatusListener(listener);
    }

    /**
     * Does nothing until setShipmentListener has created the controller.
     */
    public final void sendShipment(String tag, int boardNo, int cellNo) {
        if(shipmentController != null)
            shipmentController.startShipment(tag, boardNo, cellNo);
    }

    /**
     * Returns the live map for board 0..3 that parseCellStatus updates, or null for any other
     * board.
     */
    final Map getCellMap(int boardNo) {
        if(cellMapsByBoard != null)
            return (Map)cellMapsByBoard.get(Integer.valueOf(boardNo));
        else
            return null;
    }

    private Map getOpenedCellMap(int boardNo) {
        if(openedCellMapsByBoard != null)
            return (Map)openedCellMapsByBoard.get(Integer.valueOf(boardNo));
        else
            return null;
    }

    private int reservedN;
    private int reservedO;
    private int reservedP;
    private int reservedQ;
    private HardwareControlService.OnHardwareEventListener hardwareListener;
    private int reservedV;
    private int reservedW;
    private int reservedX;
    private int reservedY;
    private int reservedZ;
    private int reservedA;
    private int reservedB;
    private int reservedC;
    private int reservedD;
    private int reservedE;
    private int reservedF;
    private String reservedG;
    private String reservedH;
    private String reservedI;
    private String reservedJ;
    private String reservedK;
    /**
     * Last code sent by reportError; 18 marks a framing error, which the next valid frame clears.
     */
    private int lastErrorCode;
    private LiftStatusListener serialListener;
    private OnAywCabinetListener awCabinetListener;
    private CellStatusListener cellOpenListener;

    
    public final void setHardwareListener(HardwareControlService.OnHardwareEventListener listener) {
        hardwareListener = listener;
    }

    
    public final void setSerialListener(LiftStatusListener listener) {
        serialListener = listener;
    }

    
    public final void setAwCabinetListener(OnAywCabinetListener listener) {
        awCabinetListener = listener;
    }

    
    public final void setCellOpenListener(CellStatusListener listener) {
        cellOpenListener = listener;
    }

    /**
     * Receives parsed events. Every method is called on the serial reader thread, in the order the
     * frames arrive.
     */
    public static interface CabinetEventListener {

        public abstract void onTextReceived(String json);

        public abstract void onRawFrame(byte[] data);

        public abstract void onCellStateChanged(int boardNo, int cellState);

        public abstract void onCellCodeReceived(int boardNo, String code);

        public abstract void onCellOpening(int boardNo, int cellState);

        public abstract void onCellCountReported(int boardNo, int cellCount, int extra);

        public abstract void onCellUnlocked(int boardNo, int cellState);

        public abstract void onCellSubStatusChanged(int boardNo, int subState);

        public abstract void onCellLockChanged(int boardNo, int cellNo);

        public abstract void onSerialNumberReceived(int boardNo, String serial);

        public abstract void onCellSelected(int boardNo, int cellNo);

        public abstract void onCellOpened(int boardNo, int cellNo, int errorCode);

        public abstract void onCellOpenFinished(int boardNo, int cellNo, int errorCode);

        public abstract void onCellStatusUpdate(int boardNo, Map cellStatusMap, int heatingFlag);
    }
}
