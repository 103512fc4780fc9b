/*
 * Pairs a cell number with an int door status, with constants for the open and closed values.
 */
package net.zenretia.hardware.model;

public class CellStatus {
    public static final int STATUS_OPEN = 0x01;
    public static final int STATUS_CLOSE = 0x00;

    private int cellNo;
    /**
     * Not limited to STATUS_OPEN (0x01) or STATUS_CLOSE (0x00); any int set here is kept as given.
     */
    private int doorStatus;

    public void setCellNo(int cellNo) {
        this.cellNo = cellNo;
    }

    public int getCellNo() {
        return cellNo;
    }

    public int getDoorStatus() {
        return doorStatus;
    }

    public void setDoorStatus(int doorStatus) {
        this.doorStatus = doorStatus;
    }
}
