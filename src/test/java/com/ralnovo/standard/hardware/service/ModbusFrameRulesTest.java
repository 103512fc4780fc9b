/*
 * Checks the Modbus RTU framing the board services share, by building replies by hand and feeding
 * them to the parsers. CrcUtils and SerialPortServiceV6 must agree on the CRC. V6 turns a
 * multi-cell door read into one status per cell and keeps a list of the numbers it read. V3 and V5
 * map door registers through parseDoorStatus. The helpers at the end build the one-board setup and
 * the frames that every test uses.
 */
package com.ralnovo.standard.hardware.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnovo.standard.hardware.model.BoardInfo;
import com.ralnovo.standard.hardware.model.DoorStatus;
import com.ralnovo.standard.hardware.model.ErrorCode;
import com.ralnovo.standard.hardware.model.SerialPortCommand;
import com.ralnovo.standard.hardware.model.SerialPortRequestData;
import com.ralnovo.standard.hardware.utils.CrcUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The CRC and the reply rules of the board protocols, on services whose port is absent. */
@RunWith(RobolectricTestRunner.class)
public class ModbusFrameRulesTest {
    /**
     * The path does not exist, so no test needs a device; the tests only call framing and parsing
     * methods.
     */
    private static final String NO_PORT = "/nonexistent/ttyS9";
    /**
     * Each callback does nothing, since every result is read back from the request objects.
     */
    private static final OnSerialPortReceiveDataListener IGNORE = new OnSerialPortReceiveDataListener() {
        public void onSerialPortReceiveData(SerialPortRequestData data) { }
        public void onSerialPortError(SerialPortRequestData data, ErrorCode errorCode) { }
        public void onBoardChecked(List<Integer> boards) { }
    };

    @Test
    public void crcIsModbusRtuLowByteFirst() {
        // the Modbus specification's example: slave 1, read one holding register at 0
        byte[] frame = bytes(1, 3, 0, 0, 0, 1, 0x84, 0x0a);
        // The count 6 limits the CRC to the first six bytes, so the CRC bytes already in the frame
        // do not enter it; the two bytes come out low byte first.
        assertArrayEquals(bytes(0x84, 0x0a), CrcUtils.convertCrcToBytes(frame, 6, false));
        assertArrayEquals(bytes(0x84, 0x0a), new SerialPortServiceV6(IGNORE, NO_PORT, 115200, board(2), false)
                .convertCrcToBytes(frame, 6, false));
        // A CRC over the whole frame, its own CRC included, gives 0, which is the Modbus check for
        // a received frame.
        assertEquals(0, CrcUtils.calculateCrc(frame, 8));
    }

    @Test
    public void v6TakesOneDoorWordPerCellAndRefusesABadCrc() {
        SerialPortServiceV6 v6 = new SerialPortServiceV6(IGNORE, NO_PORT, 115200, board(2), false);
        SerialPortRequestData read = v6.readAllDoorStatus(1, 1, 2);
        // Slave 1, function 3, byte count 12, then six words, three per cell: cell 1 is 1, 0, 0
        // and cell 2 is 2, 1, 0. The asserts show the first word going into getBoardNumberList and
        // the second giving the door, 0 opened and 1 closed.
        byte[] body = bytes(1, 3, 12, 0, 1, 0, 0, 0, 0, 0, 2, 0, 1, 0, 0);
        // The body's CRC goes after it, low byte first, so the reply passes the parser's check.
        byte[] reply = Arrays.copyOf(body, body.length + 2);
        System.arraycopy(CrcUtils.convertCrcToBytes(body, body.length, false), 0, reply, body.length, 2);
        read.setReceiveData(reply);
        read.setReceiveDataLength(reply.length);
        v6.parseReceivedData(read);
        assertTrue(read.isSuccess());
        // The array is cut to getDoorStatusCount entries, so only the two cells that were read are
        // compared.
        assertArrayEquals(new DoorStatus[] {DoorStatus.DOOR_STATUS_OPENED, DoorStatus.DOOR_STATUS_CLOSED},
                Arrays.copyOf(read.getDoorStatusList(), read.getDoorStatusCount()));
        assertEquals(Arrays.asList(1, 2), v6.getBoardNumberList());

        // This flips the low bit of the last byte, the CRC's high byte, and leaves the body as it
        // was, so the failure below comes from the CRC alone.
        reply[reply.length - 1] ^= 1;
        v6.parseReceivedData(read);
        assertFalse(read.isSuccess());
    }

    @Test
    public void v6ReadsACellAtItsOwnRegistersAndMapsTheReplyFromThere() {
        SerialPortServiceV6 v6 = new SerialPortServiceV6(IGNORE, NO_PORT, 115200, board(3), false);
        // cell 2's three registers start at address 3
        assertArrayEquals(bytes(1, 3, 0, 3, 0, 3), Arrays.copyOf(v6.readDoorStatus(1, 2).getSendData(), 6));
        SerialPortRequestData read = v6.readAllDoorStatus(1, 2, 1);
        // Byte count 6 holds one cell's three words, 2, 1, 0, for a read that starts at cell 2.
        byte[] reply = withCrc(1, 3, 6, 0, 2, 0, 1, 0, 0);
        read.setReceiveData(reply);
        read.setReceiveDataLength(reply.length);
        v6.parseReceivedData(read);
        // The first word, 2, is the only entry, which matches the cell the read started at.
        assertEquals(Collections.singletonList(2), v6.getBoardNumberList());
        // register words are unsigned: 01 FF is 511
        assertEquals(511, v6.calculateIntValue(bytes(1, 0xFF), 0, 2, false));
    }

    @Test
    public void v3AndV5ReadTheDoorFromRegisterLowBytes() {
        SerialPortServiceV3 v3 = new SerialPortServiceV3(IGNORE, NO_PORT, 115200, board(1), false);
        // Slave 1, function 3, two data bytes: a low byte of 0 reads as opened and 1 as closed.
        assertEquals(DoorStatus.DOOR_STATUS_OPENED, door(v3, 1, 3, 2, 0, 0));
        assertEquals(DoorStatus.DOOR_STATUS_CLOSED, door(v3, 1, 3, 2, 0, 1));
        // turn-over doors: an "open" and a "closed" register; both or neither means moving
        SerialPortServiceV5 v5 = new SerialPortServiceV5(IGNORE, NO_PORT, 115200, board(1));
        // Two words, the open register and then the closed register: 1 and 0 gives opened, and the
        // next line swaps them.
        assertEquals(DoorStatus.DOOR_STATUS_OPENED, door(v5, 1, 3, 4, 0, 1, 0, 0));
        assertEquals(DoorStatus.DOOR_STATUS_CLOSED, door(v5, 1, 3, 4, 0, 0, 0, 1));
        assertEquals(DoorStatus.DOOR_STATUS_EXECUTING, door(v5, 1, 3, 4, 0, 1, 0, 1));
    }

    /**
     * The V5 service can be passed here, so it is a SerialPortServiceV3. The frames are given
     * without CRC bytes, and the first cell's status is returned.
     */
    private static DoorStatus door(SerialPortServiceV3 service, int... reply) {
        SerialPortRequestData read = new SerialPortRequestData(SerialPortCommand.COMMAND_READ_DOOR_STATUS);
        read.setReceiveData(bytes(reply));
        service.parseDoorStatus(read);
        return read.getDoorStatusList()[0];
    }

    /**
     * A single board numbered 1 with the given cell count, in the list form that the service
     * constructors take.
     */
    private static List<BoardInfo> board(int cells) {
        BoardInfo board = new BoardInfo();
        board.setBoardNo(1);
        board.setCellCount(cells);
        return Collections.singletonList(board);
    }

    /**
     * Copying to two extra bytes leaves zeros at the end, but the CRC is taken only over the first
     * body.length bytes, so those zeros never enter it.
     */
    private static byte[] withCrc(int... body) {
        byte[] reply = Arrays.copyOf(bytes(body), body.length + 2);
        System.arraycopy(CrcUtils.convertCrcToBytes(reply, body.length, false), 0, reply, body.length, 2);
        return reply;
    }

    /**
     * The cast keeps only the low eight bits, so 0xFF and 0x84 turn into negative bytes with the
     * same bit pattern.
     */
    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
