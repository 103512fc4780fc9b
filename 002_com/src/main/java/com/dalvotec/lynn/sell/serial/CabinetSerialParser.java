/*
 * Reads raw bytes from a serial input stream on a background thread, cuts them into 25-byte frames
 * and dispatches each well-framed one by its command byte (offset 2). Status frames update
 * per-board maps of cell beans and a map of cells whose lock bit is set; cell-event frames drive a
 * small open/close state machine; card frames yield a ten-digit card number. Results leave only
 * through the registered listeners, all called on the reader thread. Frame-level failures and
 * board status codes pass through updateErrorState, which keeps one last error code and reports
 * only changes.
 */
package com.dalvotec.lynn.sell.serial;

import com.ralnovo.can.hardware.HardwareControlService;
import com.ralnovo.can.hardware.model.BaseErrorModel;
import com.ralnovo.can.hardware.model.ErrorRecoverModel;
import com.ralnovo.can.hardware.model.HardwareErrorCode;
import com.dalvotec.lynn.sell.bean.SmartCabinetCellBean;
import com.dalvotec.lynn.sell.config.RuntimeState;
import com.dalvotec.lynn.sell.control.ControlCommandManager;
import com.dalvotec.lynn.sell.listener.OnAywCabinetListener;
import com.dalvotec.lynn.sell.util.LogUtil;
import com.dalvotec.lynn.sell.util.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CabinetSerialParser {

    /**
     * Number of valid bytes at the start of frameBuffer; appendAndParse and parseFrame both
     * rewrite it while frames are cut out.
     */
    private int bufferLength = 0;
    /**
     * Reassembly buffer; the leftover after cutting frames is under 25 bytes, so with 512-byte
     * reads at most 536 bytes are ever stored.
     */
    private byte[] frameBuffer = new byte[1024];

    // Frames are 25 bytes long, start with 0xAA 0x55 and end with 0xC3 0x3C
    private final byte[] headerMarker = new byte[]{(byte) 0xAA, (byte) 0x55};
    private final byte[] tailMarker = new byte[]{(byte) 0xC3, (byte) 0x3C};

    private final String logTag = CabinetSerialParser.class.getName();

    /**
     * Last reported state code (62, 94 or 113) and last non-zero level byte, kept so repeats are
     * not reported again.
     */
    private int lastCellState = 0;
    private int lastValue = 0;

    private int cellCount;

    /**
     * True while no door-opening code (64 to 69) is outstanding; a locked or unlocked code (16 or
     * 17) is only reported while this is false.
     */
    private boolean idle = true;

    /**
     * Opening code remembered from the start of the current open cycle and passed on when the
     * cycle ends.
     */
    private int pendingState = 0;

    /**
     * Board number to a map of cell index (1 based within the board) to SmartCabinetCellBean,
     * filled lazily by handleCabinetStatus.
     */
    private Map cabinetCells;
    /**
     * Board number to the cells whose lock bit was set in the latest status frame.
     */
    private Map openDoorCells;
    /**
     * Flat map keyed by global cell number, rebuilt into the same instance by collectCellBeans.
     */
    private Map cellBeanByCode;

    private CabinetEventListener cabinetListener;

    /**
     * Byte 21 of the last 0xb0 frame; a change is logged.
     */
    private int mcuVersion;

    private OnAywCabinetListener cabinetStatusListener;

    private ControlCommandManager cellStore;

    /**
     * Last code passed through updateErrorState; 0 means no error is outstanding.
     */
    private int hardwareErrorCode;

    private int errorCount;

    private HardwareControlService.OnHardwareEventListener hardwareListener;

    private CellEventListener cellListener;

    /**
     * Creates empty maps for boards 0 up to max(getCabinetNum(), 4) - 1, so frames for higher
     * board numbers are ignored by handleCabinetStatus.
     */
    public CabinetSerialParser(InputStream stream) {
        cabinetCells = new HashMap();
        openDoorCells = new HashMap();
        cellBeanByCode = new HashMap();
        // Example: a cabinet count of 2 still yields boards 0 to 3.
        int maxBoards = HardwareControlService.getInstance().getCabinetNum();
        if (maxBoards < 4) {
            maxBoards = 4;
        }
        for (int i = 0; i < maxBoards; i++) {
            Map cells = new HashMap();
            Map openCells = new HashMap();
            cabinetCells.put(i, cells);
            openDoorCells.put(i, openCells);
        }
        cellStore = ControlCommandManager.getInstance();
        // With a null stream no thread runs and nothing is parsed.
        if (stream != null) {
            new Thread(new StreamReader(stream)).start();
        }
    }

    /**
     * Turns a board number and board-local cell index into the global cell number used in
     * callbacks and error models.
     */
    private static int toCellNo(int boardNo, int cellNo) {
        return HardwareControlService.getInstance().getCell(boardNo, cellNo);
    }

    public final void setHardwareListener(HardwareControlService.OnHardwareEventListener listener) {
        hardwareListener = listener;
    }

    public final void setCellListener(CellEventListener listener) {
        cellListener = listener;
    }

    public final void setCabinetListener(CabinetEventListener listener) {
        cabinetListener = listener;
    }

    public final void setCabinetStatusListener(OnAywCabinetListener listener) {
        cabinetStatusListener = listener;
    }

    /**
     * Makes the next non-zero level byte be reported even if it equals the last one; the idle flag
     * is left as it is.
     */
    public final void resetState() {
        pendingState = 0;
        lastValue = 0;
    }

    // Stays true until a reader thread is created
    private boolean isStopped = true;

    /**
     * The reader checks this flag only between reads, so a thread blocked in read() leaves only
     * after that read returns.
     */
    public final void stop() {
        isStopped = true;
    }

    /**
     * Copies every board's beans into cellBeanByCode under global cell numbers and returns that
     * same map, so entries from earlier calls stay and matching keys are overwritten.
     */
    public final Map collectCellBeans() {
        if (cabinetCells != null) {
            for (Iterator it = cabinetCells.keySet().iterator(); it.hasNext(); ) {
                Integer boardNo = (Integer) it.next();
                Map cells = (Map) cabinetCells.get(boardNo);
                for (Iterator cit = cells.keySet().iterator(); cit.hasNext(); ) {
                    Integer cellNo = (Integer) cit.next();
                    SmartCabinetCellBean bean = (SmartCabinetCellBean) cells.get(cellNo);
                    int cellCode = toCellNo(boardNo.intValue(), cellNo.intValue());
                    cellBeanByCode.put(cellCode, bean);
                }
            }
            return cellBeanByCode;
        }
        return null;
    }

    /**
     * Returns the live map for one board, or null for a board number not created by the
     * constructor.
     */
    public final Map getBoardCellMap(int boardNo) {
        return cabinetCells == null ? null : (Map) cabinetCells.get(boardNo);
    }

    /**
     * Handles one 25-byte slice: realigns it on a header if needed, then checks the tail,
     * dispatches on byte 2 and updates the frame error state.
     */
    private void parseFrame(byte[] frame) {
        LogUtil.logToFile(logTag, "parseBuffer = " + HexUtil.toHexDump(frame));
        // Resynchronise on the next header when the frame does not start with one
        if (bufferLength < 25 || !isHeaderFrame(frame)) {
            for (int i = 0; i < 25; i++) {
                if (i < 23) {
                    if (frame[i] == headerMarker[0] && frame[i + 1] == headerMarker[1]) {
                        // Example: 0xAA 0x55 found at index 5 gives bufferLength 20, and those 20
                        // bytes go to the front of frameBuffer; the check below then drops this
                        // slice unparsed.
                        bufferLength = 25 - i;
                        System.arraycopy(frame, i, frameBuffer, 0, bufferLength);
                        break;
                    }
                } else if (frame[i] == headerMarker[0]) {
                    bufferLength = 25 - i;
                    System.arraycopy(frame, i, frameBuffer, 0, bufferLength);
                    break;
                }
                // Reached only when no header byte was found at any position, so the buffered
                // bytes are discarded.
                if (i == 24) {
                    bufferLength = 0;
                }
            }
        }
        // Only a full, header-aligned slice is parsed; a header at index 0 restores bufferLength
        // to 25.
        if (bufferLength < 25) {
            return;
        }
        boolean parsed = isHeaderFrame(frame);
        if (parsed) {
            byte[] data = frame;
            boolean trailerValid = false;
            if (data != null) {
                // The tail check is the same as isTailFrame, done inline.
                if (data.length == 1 && data[0] == tailMarker[0]) {
                    trailerValid = true;
                } else if (data[data.length - 2] == tailMarker[0]
                        && data[data.length - 1] == tailMarker[1]) {
                    trailerValid = true;
                }
            }
            if (trailerValid) {
                // Command bytes other than the four listed here get no handler but still reach
                // onFrameReceived.
                switch (data[2]) {
                    case (byte) 0xb0:
                        // Byte 21 is stored as mcuVersion and also given to RuntimeState as the
                        // temperature.
                        int temp = data[21] & 0xff;
                        if (mcuVersion != temp) {
                            mcuVersion = temp;
                            LogUtil.log(logTag, " mcuVersion = " + temp);
                        }
                        RuntimeState.setTemperature((float) temp);
                        // This frame also carries the cabinet status
                        handleCabinetStatus(data);
                        break;
                    case (byte) 0xe4:
                        parseCardId(data);
                        break;
                    case (byte) 0xe3:
                        handleCellEvent(data);
                        break;
                    case (byte) 0xb1:
                    case (byte) 0xd0:
                        handleCabinetStatus(data);
                        break;
                }
                // Called for every frame with a valid header and tail, after its handler.
                if (cabinetListener != null) {
                    cabinetListener.onFrameReceived(data);
                }
                // Code 18 is the one this method raises, so a good frame clears it with a recovery
                // report for board 0, cell 0.
                if (hardwareErrorCode == 18) {
                    updateErrorState(0, 0, 0);
                }
            } else {
                // A bad tail and a bad header both report 18; updateErrorState drops the repeat
                // while it is still set.
                updateErrorState(0, 0, 18);
            }
        } else {
            updateErrorState(0, 0, 18);
        }
    }

    /**
     * Reads byte 3 as board, 4 as status, 5 as level and 6 and 7 as counts; nothing happens
     * without a cabinetListener.
     */
    private void handleCellEvent(byte[] data) {
        int boardNo = data[3] & 0xff;
        if (cabinetListener != null) {
            int statusCode = data[4] & 0xff;
            // Any cell event marks the link as connected first; status 120 below turns it off
            // again in the same call.
            if (!RuntimeState.isConnected()) {
                RuntimeState.setConnected(true);
            }
            switch (statusCode) {
                // Only the first opening code of a cycle is reported; further ones are ignored
                // until 16 or 17 ends it.
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                    if (idle) {
                        idle = false;
                        pendingState = statusCode;
                        cabinetListener.onDoorOpening(boardNo, statusCode);
                    }
                    break;
                // Passes the remembered opening code, not the board cell, then clears it for the
                // next cycle.
                case 16:
                    if (!idle) {
                        idle = true;
                        cabinetListener.onDoorLocked(boardNo, pendingState);
                        pendingState = 0;
                    }
                    break;
                case 17:
                    if (!idle) {
                        idle = true;
                        cabinetListener.onDoorUnlocked(boardNo, pendingState);
                        pendingState = 0;
                    }
                    break;
                // Sent as lower-case hex without padding, for example 42 becomes "2a".
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                    cabinetListener.onCellStatusCode(boardNo, Integer.toHexString(statusCode));
                    break;
                // Reported only when different from the last of these three codes, so a repeated
                // 94 is silent.
                case 62:
                case 94:
                case 113:
                    if (lastCellState != statusCode) {
                        lastCellState = statusCode;
                        cabinetListener.onStateChanged(boardNo, statusCode);
                    }
                    break;
                // Connected stays false until the next cell event sets it again.
                case 120:
                    RuntimeState.setConnected(false);
                    break;
            }
            // A zero level is skipped and leaves lastValue unchanged, so a value seen before the
            // zero is not reported again after it.
            int val = data[5] & 0xff;
            if (val != 0 && lastValue != val) {
                lastValue = val;
                if (val > 0) {
                    cabinetListener.onLevelChanged(boardNo, val);
                }
            }
            // A cell count of 0 or 1 is not reported.
            int cell = data[6] & 0xff;
            int total = data[7] & 0xff;
            if (cell > 1) {
                cabinetListener.onCountChanged(boardNo, cell, total);
            }
        }
    }

    /**
     * True when the first two bytes are 0xAA 0x55.
     */
    private boolean isHeaderFrame(byte[] data) {
        if (data == null) {
            return false;
        }
        if (data.length == 1 && data[0] == headerMarker[0]) {
            return true;
        }
        if (data[0] == headerMarker[0] && data[1] == headerMarker[1]) {
            return true;
        }
        return false;
    }

    /**
     * True when the last two bytes are 0xC3 0x3C.
     */
    private boolean isTailFrame(byte[] data) {
        if (data == null) {
            return false;
        }
        if (data.length == 1 && data[0] == tailMarker[0]) {
            return true;
        }
        if (data[data.length - 2] == tailMarker[0] && data[data.length - 1] == tailMarker[1]) {
            return true;
        }
        return false;
    }

    /**
     * Decodes one page of eight cells from a status frame into the board's beans, keeps
     * openDoorCells in step and fires per-cell and whole-cabinet callbacks.
     */
    private void handleCabinetStatus(byte[] frame) {
        int boardNo = frame[3] & 0xff;
        int page = frame[4] & 0xff;
        // Page numbers at or above RuntimeState.getMaxRetryTimes() are dropped before any map is
        // touched.
        if (page >= RuntimeState.getMaxRetryTimes()) {
            return;
        }
        boolean cold = false;
        int temp = 0;
        Map cells = getBoardCells(boardNo);
        Map openDoors = openDoorCells == null ? null : (Map) openDoorCells.get(boardNo);
        // A board number outside the maps created by the constructor ends here.
        if (cells == null || openDoors == null) {
            return;
        }
        int code = 0;
        // Only 0xb1 frames carry a status code in byte 21; it is reported against the page's first
        // cell and reused for the notifications below, while 0xb0 and 0xd0 frames keep code 0.
        if (frame[2] == (byte) 0xb1) {
            int status = frame[21] & 0xff;
            code = status;
            updateErrorState(boardNo, (page << 3) + 1, status);
        }
        // Odd bytes hold cold flag and temperature, even bytes hold the cell status bits
        for (int i = 5; i < 21; i++) {
            // The loop starts on odd byte 5, so each cell's temperature and cold flag come from
            // the byte just before its status byte.
            if (i % 2 == 0) {
                boolean lock = (frame[i] & 1) == 1;
                boolean light = ((frame[i] >> 1) & 1) == 1;
                boolean cleanse = ((frame[i] >> 2) & 1) == 1;
                boolean heating = ((frame[i] >> 3) & 1) == 1;
                boolean goods = ((frame[i] >> 4) & 1) == 1;
                // Example: page 1 and byte 6 give 8 + (1 + 2) / 2 = 9; byte 20 gives 8 + 17 / 2 =
                // 16, so page 1 covers cells 9 to 16.
                int cellIndex = (page << 3) + ((i - 5) + 2) / 2;
                // A bean is created the first time a cell appears and updated in place afterwards.
                if (!cells.containsKey(cellIndex)) {
                    SmartCabinetCellBean bean = new SmartCabinetCellBean();
                    cells.put(cellIndex, bean);
                }
                if (cells.containsKey(cellIndex)) {
                    SmartCabinetCellBean bean2 = (SmartCabinetCellBean) cells.get(cellIndex);
                    bean2.setCellTemp(temp);
                    bean2.setCellColdOpen(cold);
                    bean2.setCellLockOpen(lock);
                    bean2.setCellLightOpen(light);
                    bean2.setCellCleanseOpen(cleanse);
                    bean2.setCellHeatingOpen(heating);
                    bean2.setCellGoodsExist(goods);
                    cells.put(cellIndex, bean2);
                    // A set lock bit puts the cell in openDoors; when it clears, the cell is
                    // removed and a door-closed report goes out once with the global cell number.
                    if (lock) {
                        openDoors.put(cellIndex, bean2);
                    } else if (openDoors.containsKey(cellIndex)) {
                        openDoors.remove(cellIndex);
                        if (hardwareListener != null) {
                            int cell = toCellNo(boardNo, cellIndex);
                            hardwareListener.feedbackDoorClosed(cell);
                        }
                    }
                }
                // The door, light, heating and disinfect checks ask the command manager whether
                // this board and cell match the relevant pending command.
                if (lock && cellStore.matchesDoor(boardNo, cellIndex)) {
                    notifyDoorEvent(boardNo, cellIndex, true, code);
                }
                // A matching door with status code 4 or 17 reports a door action with false, also
                // when the lock bit is set.
                if (cellStore.matchesDoor(boardNo, cellIndex) && (code == 4 || code == 17)) {
                    notifyDoorEvent(boardNo, cellIndex, false, code);
                }
                if (light && cellStore.matchesLight(boardNo, cellIndex)) {
                    notifyOpenEvent(boardNo, cellIndex, true, code);
                }
                if (heating && cellStore.matchesHeating(boardNo, cellIndex)) {
                    notifyHeatingEvent(boardNo, cellIndex, true, code);
                }
                if (cleanse && cellStore.matchesDisinfect(boardNo, cellIndex)) {
                    notifyCleanseEvent(boardNo, cellIndex, true, code);
                }
            } else {
                // Bit 7 is the cold flag, bit 6 set means negative, bits 0 to 5 hold the size;
                // 0x45 gives -5 and 0x85 gives cold and +5.
                cold = (frame[i] & 128) == 128;
                boolean positive = (frame[i] & 64) != 64;
                int absVal = frame[i] & 63;
                temp = positive ? absVal : -absVal;
            }
        }
        // Fires on the last page, passing the live maps rather than copies.
        if (page >= RuntimeState.getMaxRetryTimes() - 1 && cabinetStatusListener != null) {
            cabinetStatusListener.onCabinetStatusCallback(boardNo, cells, openDoors, mcuVersion, code);
        }
    }

    /**
     * Forwards the open flag and status code to cellListener, if one is set.
     */
    private void notifyDoorEvent(int boardNo, int cellIndex, boolean open, int code) {
        if (cellListener != null) {
            cellListener.onDoorAction(boardNo, cellIndex, open, code);
        }
    }

    /**
     * Light, heating and disinfect changes are forwarded only when cellListener is set.
     */
    private void notifyOpenEvent(int boardNo, int cellIndex, boolean open, int code) {
        if (cellListener != null) {
            cellListener.onLightChanged(boardNo, cellIndex, true);
        }
    }

    private void notifyHeatingEvent(int boardNo, int cellIndex, boolean open, int code) {
        if (cellListener != null) {
            cellListener.onHeatingChanged(boardNo, cellIndex, true);
        }
    }

    private void notifyCleanseEvent(int boardNo, int cellIndex, boolean open, int code) {
        if (cellListener != null) {
            cellListener.onDisinfectChanged(boardNo, cellIndex, true);
        }
    }

    /**
     * Same lookup as getBoardCellMap, used internally.
     */
    private Map getBoardCells(int index) {
        if (cabinetCells != null) {
            return (Map) cabinetCells.get(index);
        }
        return null;
    }

    /**
     * Looks up one board's open-door map, or null if the maps are missing.
     */
    private Map getBoardOpenCells(int index) {
        if (openDoorCells != null) {
            return (Map) openDoorCells.get(index);
        }
        return null;
    }

    /**
     * Builds a card number from bytes 4 to 7 and passes it with the board number from byte 3.
     */
    private void parseCardId(byte[] frame) {
        int cabinetId = frame[3] & 0xff;
        StringBuffer hex = new StringBuffer(8);
        // Reads byte 7 down to byte 4, so the value is little-endian, each byte written as two hex
        // digits.
        for (int i = 7; i > 3; i--) {
            byte b = frame[i];
            hex.append((b & 0xff) > 0x0F ? Integer.toHexString(b & 0xff) : ("0" + Integer.toHexString(b & 0xff)));
        }
        // Example: bytes 4 to 7 = 01 02 03 04 give "04030201", which is 67305985 in decimal.
        String rawCardId = String.valueOf(Long.valueOf(hex.toString(), 16));
        int len = rawCardId.length();
        StringBuffer pad = new StringBuffer(10);
        // Left-pads to ten digits, so the example becomes "0067305985"; a 32-bit value never
        // exceeds ten digits.
        for (int i = 0; i < 10 - len; i++) {
            pad.append("0");
        }
        pad.append(rawCardId);
        String cardId = pad.toString();
        LogUtil.logToFile(logTag, "cardID = " + cardId);
        if (cabinetListener != null) {
            cabinetListener.onCardIdRead(cabinetId, cardId);
        }
    }

    /**
     * Appends one read chunk and parses every complete 25-byte frame now in the buffer, keeping a
     * partial frame for the next chunk.
     */
    private void appendAndParse(int len, byte[] data) {
        // With an empty buffer, a chunk that does not begin with 0xAA is dropped whole.
        if (bufferLength != 0 || data[0] == headerMarker[0]) {
            System.arraycopy(data, 0, frameBuffer, bufferLength, len);
            bufferLength += len;
            int frameCount = bufferLength / 25;
            int offset = 0;
            // Example: bufferLength 60 yields two frames from offsets 0 and 25.
            while (offset < frameCount && frameCount > 0) {
                byte[] frame = new byte[25];
                System.arraycopy(frameBuffer, offset * 25, frame, 0, 25);
                parseFrame(frame);
                offset++;
            }
            // In the example 10 bytes remain at offset 50; they move to the front only if they
            // begin with 0xAA, otherwise they are discarded.
            if (frameCount > 0 && offset >= frameCount) {
                bufferLength %= 25;
                if (bufferLength > 0) {
                    if (frameBuffer[offset * 25] == headerMarker[0]) {
                        System.arraycopy(frameBuffer, offset * 25, frameBuffer, 0, bufferLength);
                    } else {
                        bufferLength = 0;
                    }
                }
            }
        }
    }

    /**
     * Same state machine as the status switch in handleCellEvent, for a code given directly; it
     * needs cabinetListener to be set, since it calls it without a check.
     */
    private void dispatchStatusCode(int boardNo, int code) {
        if (!RuntimeState.isConnected()) {
            RuntimeState.setConnected(true);
        }
        switch (code) {
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
                if (idle) {
                    idle = false;
                    pendingState = code;
                    cabinetListener.onDoorOpening(boardNo, code);
                }
                break;
            case 16:
                if (!idle) {
                    idle = true;
                    cabinetListener.onDoorLocked(boardNo, pendingState);
                    pendingState = 0;
                }
                break;
            case 17:
                if (!idle) {
                    idle = true;
                    cabinetListener.onDoorUnlocked(boardNo, pendingState);
                    pendingState = 0;
                }
                break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
                cabinetListener.onCellStatusCode(boardNo, Integer.toHexString(code));
                break;
            case 62:
            case 94:
            case 113:
                if (lastCellState != code) {
                    lastCellState = code;
                    cabinetListener.onStateChanged(boardNo, code);
                }
                break;
            case 120:
                RuntimeState.setConnected(false);
                break;
        }
    }

    /**
     * Same rule as in handleCellEvent: counts of 0 or 1 are not reported; cabinetListener must be
     * set.
     */
    private void reportCellCount(int boardNo, int cellCount, int doorCount) {
        if (cellCount > 1) {
            cabinetListener.onCountChanged(boardNo, cellCount, doorCount);
        }
    }

    /**
     * Reports an error every time it is called, without the change check or hardwareErrorCode
     * update of updateErrorState.
     */
    private void reportHardwareError(int boardNo, int cellNo, int errorCode) {
        LogUtil.log(logTag, "setHardwareError cabinetID = " + boardNo + " cellID = " + cellNo + " errCode = " + errorCode);
        HardwareErrorCode hwError = (HardwareErrorCode) fillErrorModel(new HardwareErrorCode(), boardNo, cellNo, errorCode);
        if (hardwareListener != null) {
            hardwareListener.onException(hwError);
        }
    }

    /**
     * Reports a recovery every time, likewise without touching hardwareErrorCode.
     */
    private void reportRecoverModel(int boardNo, int cellNo, int errorCode) {
        LogUtil.log(logTag, "setRecoverModel cabinetID = " + boardNo + " cellID = " + cellNo + " errCode = " + errorCode);
        ErrorRecoverModel model = (ErrorRecoverModel) fillErrorModel(new ErrorRecoverModel(), boardNo, cellNo, errorCode);
        if (hardwareListener != null) {
            hardwareListener.onExceptionRecover(model);
        }
    }

    /**
     * Reports only when the code differs from the stored one: 0 becomes a recovery, anything else
     * an error, and the code is stored even with no listener; one code is shared by all boards, so
     * the same code from another board is not reported.
     */
    public final void updateErrorState(int boardNo, int cellNo, int errorCode) {
        if (errorCode != hardwareErrorCode) {
            if (errorCode == 0) {
                LogUtil.log(logTag, "setRecoverModel cabinetID = " + boardNo + " cellID = " + cellNo + " errCode = " + errorCode);
                ErrorRecoverModel model = (ErrorRecoverModel) fillErrorModel(new ErrorRecoverModel(), boardNo, cellNo, errorCode);
                if (hardwareListener != null) {
                    hardwareListener.onExceptionRecover(model);
                }
            } else {
                LogUtil.log(logTag, "setHardwareError cabinetID = " + boardNo + " cellID = " + cellNo + " errCode = " + errorCode);
                HardwareErrorCode hwError = (HardwareErrorCode) fillErrorModel(new HardwareErrorCode(), boardNo, cellNo, errorCode);
                if (hardwareListener != null) {
                    hardwareListener.onException(hwError);
                }
            }
            hardwareErrorCode = errorCode;
        }
    }

    /**
     * Fills a model with the board, the global cell number and a mapped code and message: 4, 16,
     * 17, 18 and 19 map to 1000, 1002, 1005, 1001 and 1004.
     */
    private BaseErrorModel fillErrorModel(BaseErrorModel model, int boardNo, int cellNo, int errorCode) {
        int globalCellNo = toCellNo(boardNo, cellNo);
        int hwErrorCode = 0;
        String errorMessage = "";
        // Codes outside the listed cases leave error code 0 and an empty message.
        switch (errorCode) {
            case 0:
                hwErrorCode = 0;
                errorMessage = "";
                break;
            case 4:
                hwErrorCode = 1000;
                errorMessage = "\u9501\u7ebf\u677e\u52a8\u6216\u9501\u6545\u969c";
                break;
            case 16:
                hwErrorCode = 1002;
                errorMessage = "\u5355\u683c\u63a7\u5236\u677f\u901a\u8baf\u5f02\u5e38";
                break;
            case 17:
                hwErrorCode = 1005;
                errorMessage = "\u5355\u683c\u63a7\u5236\u677f\u79bb\u7ebf";
                break;
            case 18:
                hwErrorCode = 1001;
                errorMessage = "\u6570\u636e\u8f6c\u63a5\u677f\u901a\u8baf\u5f02\u5e38";
                break;
            case 19:
                hwErrorCode = 1004;
                errorMessage = "\u6570\u636e\u8f6c\u63a5\u677f\u79bb\u7ebf";
                break;
        }
        model.setBoardNo(boardNo);
        model.setCellNo(globalCellNo);
        model.setErrorCode(hwErrorCode);
        model.setErrorMessage(errorMessage);
        return model;
    }

    /**
     * Callbacks for parsed frames; all run on the reader thread.
     */
    public interface CabinetEventListener {
        void onCabinetStatus(int boardNo, Map cells, int code);

        void onMessage(String msg);

        void onFrameReceived(byte[] frame);

        void onBoardStatus(int boardNo, int code);

        void onCellStatus(int boardNo, int cellNo, int code);

        void onCellLayout(int boardNo, int cellNo, int code);

        void onDoorLocked(int boardNo, int cellNo);

        void onDoorUnlocked(int boardNo, int cellNo);

        void onCountChanged(int boardNo, int cellCount, int doorCount);

        void onCellStatusCode(int boardNo, String code);

        void onDoorOpening(int boardNo, int code);

        void onStateChanged(int boardNo, int code);

        void onLevelChanged(int boardNo, int value);

        void onCardIdRead(int boardNo, String cardId);
    }

    /**
     * Per-cell callbacks from status frames whose cell matches a pending command.
     */
    public interface CellEventListener {
        void onDoorAction(int boardNo, int cellNo, boolean action, int code);

        void onDoorOpened(int boardNo, int cellNo, boolean doorOpen);

        void onLightChanged(int boardNo, int cellNo, boolean light);

        void onHeatingChanged(int boardNo, int cellNo, boolean heating);

        void onDisinfectChanged(int boardNo, int cellNo, boolean disinfect);
    }

    /**
     * Reader loop run on the thread started by the constructor; feeds each chunk to the outer
     * parser.
     */
    public final class StreamReader implements Runnable {
        private InputStream stream;
        private byte[] buffer;

        private CabinetSerialParser owner;

        public StreamReader(InputStream input) {
            owner = CabinetSerialParser.this;
            buffer = new byte[512];
            stream = input;
            // Cleared here, before the thread starts, so the loop in run() can begin.
            isStopped = false;
        }

        @Override
        public final void run() {
            // A read of -1 ends the thread, and a read of 0 just loops again. An IOException is
            // printed and ends it too: the port is gone.
            while (!owner.isStopped && stream != null) {
                try {
                    // The read buffer is reused, so each chunk is copied to an array of exactly
                    // count bytes before parsing.
                    int count = stream.read(buffer);
                    if (count > 0) {
                        byte[] data = new byte[count];
                        System.arraycopy(buffer, 0, data, 0, count);
                        owner.appendAndParse(count, data);
                    } else if (count < 0) {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
}
