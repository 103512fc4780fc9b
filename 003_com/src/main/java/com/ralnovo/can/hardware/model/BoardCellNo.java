/*
 * Mutable holder that pairs a cabinet ID with a cell ID through plain getters and setters, with no
 * range checks, so any int value is accepted.
 */
package com.ralnovo.can.hardware.model;

/**
 *
 * 设备指令信息
 *
 */

public class BoardCellNo {

    private int cabinetID;

    private int cellID;

    public int getCabinetID() {
        return cabinetID;
    }

    public void setCabinetID(int cabinetID) {
        this.cabinetID = cabinetID;
    }

    public int getCellID() {
        return cellID;
    }

    public void setCellID(int cellID) {
        this.cellID = cellID;
    }
}
