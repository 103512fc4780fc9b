package com.dalvotec.lynn.sell.listener;

/**
 * Lift and cabinet data listener held by the frame parsers (SerialFrameParser, SerialCabinetParser,
 * SerialPacketParser) and ShipmentController; no method of it is called.
 */
public interface LiftStatusListener {
}
