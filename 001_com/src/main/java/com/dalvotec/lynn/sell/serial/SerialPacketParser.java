/*
 * Reassembles fixed 25-byte frames from a serial byte stream and decodes each one by its command
 * byte at offset 2. Raw chunks pile up in buffer through appendAndParse, which slices whole
 * frames, realigns on the AA 55 start marker when a frame is misaligned, and requires the C3 3C
 * end marker before dispatching. Data frames update DeviceState, slot frames rebuild missingSlots,
 * E3 frames update idle, lastCode and lastState, and E4 frames are decoded to a ten-digit decimal
 * string. Once setShipmentListener has created a ShipmentController, data frames are also
 * forwarded to it and parseData skips its own paused-sequence check.
 */
package com.dalvotec.lynn.sell.serial;

import com.dalvotec.lynn.sell.bean.ShipmentPlan;
import com.dalvotec.lynn.sell.config.DeviceState;
import com.dalvotec.lynn.sell.listener.LiftStatusListener;
import com.dalvotec.lynn.sell.listener.OnShipmentStatusListener;
import com.dalvotec.lynn.sell.util.BcdUtils;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.HexUtil;
import com.dalvotec.lynn.sell.util.JsonUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SerialPacketParser {

	private final String className = SerialPacketParser.class.getName();
	private int packetCounter;
	private int reservedInt;
	
	/**
	 * Count of valid bytes at the front of buffer; bytes past this index are stale.
	 */
	int bufferLength = 0;
	/**
	 * Set when byte 6 of a matching data frame is 0x01; cleared by finishSequence or clearWaiting.
	 */
	private boolean waitingForStatus = false;
	byte[] buffer = new byte[1024];
	/**
	 * Every frame starts with AA 55 and ends with C3 3C; a lone AA at the end of a chunk is kept
	 * as a possible split start marker.
	 */
	final byte[] startMarker = new byte[] {(byte) 0xAA, 0x55};
	final byte[] endMarker = new byte[] {(byte) 0xC3, 0x3C};
	
	/**
	 * lastStatus, lastCode and lastState hold the most recent non-zero status byte, busy code and
	 * 0x3e/0x5e/0x71 sub-state seen in E3 frames; an E0 frame zeroes the first two.
	 */
	int lastStatus = 0;
	int lastCode = 0;
	int lastState = 0;
	
	boolean idle = true;
	
	private byte reservedByte1;
	private byte reservedByte2;
	private byte reservedByte3;
	private byte reservedByte4;
	private byte reservedByte5;
	private byte reservedByte6;
	private byte reservedByte7;
	private byte reservedByte8;
	private int pendingCount;
	
	private ShipmentController dispatcher;
	/**
	 * Keys and values are both the 1-based slot number of each slot whose bit was 0 in the last D0
	 * frame.
	 */
	private Map missingSlots = new HashMap();
	LiftStatusListener statusListener;
	
	private SerialPacketParser(InputStream inputsteam) {
		if(inputsteam != null){
			new Thread(new StreamReader(this, inputsteam)).start();
		}
	}
	
	/**
	 * Example: with an empty buffer, a 30-byte chunk starting with AA gives bufferLength 30 and
	 * one frame (bytes 0 to 24); the 5-byte tail moves to the front only if buffer[25] is AA,
	 * otherwise it is dropped.
	 */
	void appendAndParse(int length, byte[] receivedPacket) {
		int packetSize = 25;
		// With nothing buffered, a chunk that does not start with AA is discarded whole, so the
		// buffer always begins on a possible frame start.
		if (bufferLength == 0 && receivedPacket[0] != startMarker[0])
			return;
		
		// append
		System.arraycopy(receivedPacket, 0, buffer, bufferLength, length);
		bufferLength += length;
		
		int packetCount = 0;
		if (bufferLength / packetSize > 0)
			packetCount = bufferLength / packetSize;
		
		// parse
		for (int i = 0; i < packetCount && packetCount > 0; i++) {
			byte[] parseBuffer = new byte[packetSize];
			System.arraycopy(buffer, i * packetSize, parseBuffer, 0, packetSize);
			
			new StringBuilder("parseBuffer = ").append(HexUtil.toHexDump(parseBuffer));
			FileLogger.deleteTbLog();
			
			// Resync: find the first AA 55 in the first 23 bytes, or a lone AA in the last two,
			// and move the frame from that point to the front of buffer; bufferLength becomes 25 -
			// j, below 25 for any j > 0, so this frame is not dispatched. If no marker is found
			// bufferLength is 0.
			if (!hasStartMarker(parseBuffer) || bufferLength < packetSize) {
				for (int j = 0; j < packetSize; j ++) {
					if (j < packetSize - 2) {
						if (parseBuffer[j] == startMarker[0] && parseBuffer[j+1] == startMarker[1]) {
							bufferLength = packetSize - j;
							System.arraycopy(parseBuffer, j, buffer, 0, bufferLength);
							break;
						}
					} else {
						if (parseBuffer[j] == startMarker[0]) {
							bufferLength = packetSize - j;
							System.arraycopy(parseBuffer, j, buffer, 0, bufferLength);
							break;
						}
					}
					if (j == packetSize - 1)
						bufferLength = 0;
				}
			}
			
			// A0, A1 and A2 frames are accepted but ignored; any command byte not listed is
			// decoded as a data frame.
			if (bufferLength >= packetSize && hasStartMarker(parseBuffer) && hasEndMarker(parseBuffer))
				switch (parseBuffer[2]) {
				case (byte) 0xA0:
				case (byte) 0xA1:
				case (byte) 0xA2:
					break;
				case (byte) 0xD0:
					// 槽位状态
					parseSlotBitmap(parseBuffer);
					break;
				case (byte) 0xE0:
					parseData(parseBuffer);
					lastStatus = 0;
					lastCode = 0;
					break;
				case (byte) 0xE3:
					handleStatusFrame(parseBuffer);
					break;
				case (byte) 0xE4:
					// read serial number
					parseSerialNumber(parseBuffer);
					break;
				default:
					parseData(parseBuffer);
					break;
				}
			
			// After the last whole frame, bufferLength % 25 is the tail length. The tail is kept
			// only when its first byte is AA.
			if (i + 1 >= packetCount) {
				bufferLength %= packetSize;

				if (bufferLength > 0 && buffer[(i + 1) * packetSize] == startMarker[0])
					System.arraycopy(buffer, (i + 1) * packetSize, buffer, 0, bufferLength);
				else bufferLength = 0;
			}
		}
	}
	
	private void parseFrame(byte[] parseBuffer) {
		new StringBuilder("parseBuffer = ").append(HexUtil.toHexDump(parseBuffer));
		FileLogger.deleteTbLog();
		// Same realign-and-dispatch as the loop body in appendAndParse, for one 25-byte frame; it
		// returns early whenever realigning leaves fewer than 25 bytes.
		if (!hasStartMarker(parseBuffer) || bufferLength < 25) {
			for (int j = 0; j < 25; j ++) {
				if (j < 25 - 2) {
					if (parseBuffer[j] == startMarker[0] && parseBuffer[j+1] == startMarker[1]) {
						bufferLength = 25 - j;
						System.arraycopy(parseBuffer, j, buffer, 0, bufferLength);
						break;
					}
				} else {
					if (parseBuffer[j] == startMarker[0]) {
						bufferLength = 25 - j;
						System.arraycopy(parseBuffer, j, buffer, 0, bufferLength);
						break;
					}
				}
				if (j == 25 - 1)
					bufferLength = 0;
			}
		}
		if (bufferLength < 25)
			return;
		if (hasStartMarker(parseBuffer) && hasEndMarker(parseBuffer)) {
			switch (parseBuffer[2]) {
			case (byte) 0xA0:
			case (byte) 0xA1:
			case (byte) 0xA2:
				break;
			// 槽位状态
			case (byte) 0xD0:
				parseSlotBitmap(parseBuffer);
				break;
			case (byte) 0xE0:
				parseData(parseBuffer);
				lastStatus = 0;
				lastCode = 0;
				break;
			case (byte) 0xE3:
				handleStatusFrame(parseBuffer);
				break;
			// read serial number
			case (byte) 0xE4:
				parseSerialNumber(parseBuffer);
				break;
			default:
				parseData(parseBuffer);
				break;
			}
		}
	}
	
	/**
	 * Maps bytes 3 to 21 of a data frame onto DeviceState, then runs the paused-sequence check and
	 * forwards the frame to the dispatcher if one exists.
	 */
	final void parseData(byte[] parseBuffer) {
		new StringBuilder("parseData = --------- ").append(HexUtil.toHexDump(parseBuffer));
		FileLogger.deleteTbLog();
		
		DeviceState.setPollInterval(parseBuffer[3] & 0xFF);
		DeviceState.setHeartbeatInterval(parseBuffer[4] & 0xFF);
		DeviceState.setLockTimeout(parseBuffer[5] & 0xFF);
		int sampleRate = parseBuffer[6] & 0xFF;
		DeviceState.setSampleRate(sampleRate);
		// Bytes 7 and 19 are passed without & 0xFF, so values above 0x7F arrive as negative
		// numbers, e.g. 0xF6 becomes -10.
		DeviceState.setCoinCount(parseBuffer[7]);
		DeviceState.setDispenseCount(parseBuffer[8] & 0xFF);
		// Byte 9 is clamped to 0 or 1: any value above 1 is stored as 1.
		DeviceState.setShelfCount((parseBuffer[9] & 0xFF) > 1 ? 1 : parseBuffer[9] & 0xFF);
		DeviceState.setPageIndex(parseBuffer[10] & 0xFF);
		DeviceState.setErrorCount(parseBuffer[11] & 0xFF);
		int motorSpeed = BcdUtils.decodeBcd(parseBuffer[12]);
		DeviceState.setMotorSpeed(motorSpeed);
		DeviceState.setSensorValue(BcdUtils.decodeBcd(parseBuffer[13]));
		// Bytes 14 and 15 form a big-endian 16-bit value, e.g. 0x01, 0x2C gives 300.
		DeviceState.setChannelCount(((parseBuffer[14] & 0xFF) << 8) + (parseBuffer[15] & 0xFF));
		DeviceState.setStockLevel(parseBuffer[16] & 0xFF);
		DeviceState.setPageSize(parseBuffer[17] & 0xFF);
		// Byte 21 is BCD-decoded and divided by 10, so a decoded 12 is stored as 1.2.
		DeviceState.setWeight((float) BcdUtils.decodeBcd(parseBuffer[21]) / 10);
		DeviceState.setLastError(parseBuffer[18] & 0xFF);
		DeviceState.setRetryAttempts(parseBuffer[19]);
		DeviceState.setTimeoutMs(parseBuffer[20] & 0xFF);
		
		// Runs only without a dispatcher, while paused, and when bytes 3 and 5 match DeviceState
		// mode and state. Byte 6 = 0x01 arms waiting; a later 0x02 in byte 6, or byte 12 decoding
		// to 4, ends the sequence; byte 12 decoding to 10 clears waiting and resets.
		if (dispatcher == null && DeviceState.getPaused()) {
			if (isCabinetMatch()) {
				int mode = DeviceState.getMode();
				int state = DeviceState.getState();

				if (sampleRate == 0x01)
					waitingForStatus = true;
				if (waitingForStatus && sampleRate == 0x02)
					finishSequence(mode, state, motorSpeed);
				else if (waitingForStatus && motorSpeed == 0x04)
					finishSequence(mode, state, motorSpeed);
				else if (waitingForStatus && motorSpeed == 0x0a) {
					clearWaiting();
					DeviceState.reset();
				}
			}
		}

		// Keys take their values from the getters just set, e.g. cabinetID is byte 3 and errorCode
		// is the BCD value of byte 12.
		Map<String,Object> hashmap = new HashMap<String,Object>();
		hashmap.put("cabinetID",DeviceState.getPollInterval());//柜机ID号
		hashmap.put("buttonKey",DeviceState.getHeartbeatInterval());
		hashmap.put("cabinetTemp",DeviceState.getCoinCount());//柜内温度
		hashmap.put("cabinetLight",DeviceState.getDispenseCount());//日光灯
		hashmap.put("defogStatus",DeviceState.getShelfCount());//除雾状态
		hashmap.put("cabinetDoor", DeviceState.getErrorCount());

		hashmap.put("errorCode", DeviceState.getMotorSpeed());//错误码
		hashmap.put("recentErrCode", DeviceState.getSensorValue());
		hashmap.put("recentErrTime", DeviceState.getChannelCount());

		hashmap.put("tempControlStatus", DeviceState.getStockLevel());
		// 主板软件版本
		hashmap.put("mcuVersion", DeviceState.getWeight());
		hashmap.put("settingTemp", DeviceState.getPageIndex());
		hashmap.put("currentAD", DeviceState.getPageSize());
		hashmap.put("subsidiaryTemp", DeviceState.getRetryAttempts());
		hashmap.put("dropGoodsSignal", DeviceState.getTimeoutMs());
		hashmap.put("ageingStatus", DeviceState.getLastError());

		if (statusListener != null) {
			JsonUtils.mapToJsonString(hashmap);
		}
		if (dispatcher != null)
			dispatcher.parseFrame(parseBuffer);
		
	}
	
	/**
	 * Same arm-and-finish rule as in parseData, with mode in place of byte 6 and lockTimeout in
	 * place of the decoded byte 12.
	 */
	private void handleSequence(int mode, int lockTimeout) {
		if (DeviceState.getPaused() && isCabinetMatch()) {
			int manifedId = DeviceState.getMode();
			int currentState = DeviceState.getState();

			if (mode == 0x01)
				waitingForStatus = true;
			if (waitingForStatus && mode == 0x02)
				finishSequence(manifedId, currentState, lockTimeout);
			else if (waitingForStatus && lockTimeout == 0x04)
				finishSequence(manifedId, currentState, lockTimeout);
			else if (waitingForStatus && lockTimeout == 0x0a) {
				clearWaiting();
				DeviceState.reset();
			}
		}
	}
	
	/**
	 * The arguments are not used; ending a sequence always resets DeviceState and clears
	 * waitingForStatus.
	 */
	private void finishSequence(int vendId, int pendingTransid, int lockTimeout) {
		DeviceState.reset();
		clearWaiting();
	}
	
	/**
	 * Byte 3 is the state, byte 4 the sub-state, byte 5 a status code; nothing is updated unless a
	 * statusListener is set.
	 */
	private void handleStatusFrame(byte[] parseBuffer) {
		int state = parseBuffer[3] & 0xFF;
		
		if (statusListener != null) {
			updateState(state, parseBuffer[4] & 0xFF);
			// A zero status byte never overwrites the last non-zero one.
			if ((parseBuffer[5] & 0xFF) != 0 && lastStatus != (parseBuffer[5] & 0xFF))
				lastStatus = (parseBuffer[5] & 0xFF);
		}
	}
	
	/**
	 * Every call first marks the device ready; sub-state 0x78 then sets it back to not ready.
	 */
	private void updateState(int state, int subState) {
		if (!DeviceState.getReady())
			DeviceState.setReady(true);
		switch (subState) {
		case 16:
		case 17:
			// Only the first idle code after a busy period clears lastCode, and only the first
			// busy code (64 to 69) after idle is recorded.
			if (!idle) {
				idle = true;
				lastCode = 0;
			}
			break;
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
			if (idle) {
				idle = false;
				lastCode = subState;
			}
			break;
		case 0x3e:
		case 0x5e:
		case 0x71:
			if (lastState != subState) {
				lastState = subState;
			}
			break;
		case 0x78:
			DeviceState.setReady(false);
			break;
		case 0x20:
		case 0x21:
		case 0x22:
		case 0x23:
		case 0x24:
		case 0x25:
		case 0x26:
		case 0x27:
		case 0x28:
		case 0x29:
		case 0x2a:
		case 0x2b:
		case 0x2c:
		case 0x2d:
		case 0x2e:
		// Sub-states 0x20 to 0x2f, like any other value not listed, change nothing beyond the
		// ready flag set above.
		case 0x2f:
		}
	}
	
	private void noopHandler(int mode, int state, int subState) {
		
	}
	
	private void resetState() {
		lastCode = 0;
		lastStatus = 0;
	}
	
	/**
	 * A one-byte array matches on AA alone, so a split marker still counts; an empty array reaches
	 * buffer[0] and throws ArrayIndexOutOfBoundsException.
	 */
	final boolean hasStartMarker(byte[] buffer) {
		if (buffer == null)
			return false;
		if (buffer.length == 1 && buffer[0] == startMarker[0])
			return true;
		else if (buffer[0] == startMarker[0] && buffer[1] == startMarker[1])
			return true;
		else return false;
	}
	
	/**
	 * Checks the last two bytes, wherever the array ends, not a fixed offset.
	 */
	private boolean hasEndMarker(byte[] buffer) {
		if (buffer == null)
			return false;
		if (buffer.length == 1 && buffer[0] == endMarker[0])
			return true;
		else if (buffer[buffer.length - 2] == endMarker[0] && buffer[buffer.length - 1] == endMarker[1])
			return true;
		else return false;
	}
	
	private void setStatusListener(LiftStatusListener listener) {
		statusListener = listener;
	}
	
	/**
	 * True when byte 3 of the last data frame equals DeviceState mode and byte 5 equals
	 * DeviceState state.
	 */
	private static boolean isCabinetMatch() {
		if (DeviceState.getPollInterval() != DeviceState.getMode())
			return false;
		if (DeviceState.getLockTimeout() != DeviceState.getState())
			return false;
		
		return true;
	}
	
	private void clearWaiting() {
		waitingForStatus = false;
	}
	
	/**
	 * Bytes 5 to 17 carry 13 x 8 = 104 slot bits, most significant bit first; a 0 bit marks the
	 * slot missing. Example: byte 6 = 0xFE has bit 0 clear, giving slot (6 - 5) * 8 + 8 = 16.
	 */
	final void parseSlotBitmap(byte[] parseBuffer) {
		missingSlots.clear();
		
		int ver = parseBuffer[3] & 0xFF;
		BcdUtils.decodeBcd(parseBuffer[18]);
		// 槽位状态
		for (int i = 5; i < 18; i ++) {
			if ((parseBuffer[i] & 0x01) == 0) {
				int index = (i - 5) * 8 + 8;
				missingSlots.put(index, index);// 8
			}
			if (((parseBuffer[i] & 0x02) >> 1) == 0) {
				int index = (i - 5) * 8 + 7;
				missingSlots.put(index, index);// 7
			}
			if (((parseBuffer[i] & 0x04) >> 2) == 0) {
				int index = (i - 5) * 8 + 6;
				missingSlots.put(index, index);// 6
			}
			if (((parseBuffer[i] & 0x08) >> 3) == 0) {
				int index = (i - 5) * 8 + 5;
				missingSlots.put(index, index);// 5
			}
			if (((parseBuffer[i] & 0x10) >> 4) == 0) {
				int index = (i - 5) * 8 + 4;
				missingSlots.put(index, index);// 4
			}
			if (((parseBuffer[i] & 0x20) >> 5) == 0) {
				int index = (i - 5) * 8 + 3;
				missingSlots.put(index, index);// 3
			}
			if (((parseBuffer[i] & 0x40) >> 6) == 0) {
				int index = (i - 5) * 8 + 2;
				missingSlots.put(index, index);// 2
			}
			if (((parseBuffer[i] & 0x80) >> 7) == 0) {
				int index = (i - 5) * 8 + 1;
				missingSlots.put(index, index);// 1
			}
		}

		// While paused, if byte 3 equals DeviceState mode and the slot given by DeviceState state
		// is missing, DeviceState is reset.
		if (DeviceState.getPaused() && ver == DeviceState.getMode()) {
			// 验证槽位状态
			if (missingSlots.containsKey(DeviceState.getState())) {
				DeviceState.reset();
			}
		}
	}
	
	/**
	 * Returns -1 when no dispatcher is attached, otherwise whatever startPlan returns.
	 */
	private int dispatchRecord(ShipmentPlan plan) {
		int j = -1;
		if (dispatcher != null) {
			FileLogger.deleteTbLog();
			j = dispatcher.startPlan(plan);
		}
		return j;
	}
	
	final void parseSerialNumber(byte[] parseBuffer) {
		StringBuffer serial = new StringBuffer(8);
		// Bytes 7 down to 4 form the hex string, byte 7 most significant, which is read as an
		// unsigned 32-bit number.
		for (int i = 7; i > 3; i--) {
			serial.append(HexUtil.toHex(parseBuffer[i]));
		}
		String result = String.valueOf(Long.valueOf(serial.toString(), 16));
		int length = result.length();
		
		serial = new StringBuffer(10);
		// Left-pads the decimal value with zeros to ten digits, e.g. 1 becomes 0000000001. The
		// largest 32-bit value, 4294967295, already has ten digits, so the pad count never goes
		// below zero.
		for (int i = 0; i < 10 - length; i++) {
			serial.append("0");
		}
		serial.append(result);
		result = serial.toString();
		
		FileLogger.deleteTbLog();
	}
	
	private void setShipmentListener(OnShipmentStatusListener listener) {
		// Creates the controller on first use; from then on parseData forwards every data frame to
		// it and skips its own paused-sequence check.
		if(dispatcher == null)
			dispatcher = new ShipmentController();
		if (dispatcher != null)
			dispatcher.setShipmentStatusListener(listener);
	}
	
	private void dispatchEvent(String uniqueId, int addrHi, int addrLo) {
		// Without an attached controller the call does nothing.
		if (dispatcher != null)
			dispatcher.startShipment(uniqueId, addrHi, addrLo);
	}
	
}
