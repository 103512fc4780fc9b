/*
 * Names three versions of the serial port service as plain enum constants with no attached data.
 */
package net.zenretia.hardware.model;

public enum SerialPortServiceVersion {
    VERSION_1,
    VERSION_2,
    VERSION_3
}
