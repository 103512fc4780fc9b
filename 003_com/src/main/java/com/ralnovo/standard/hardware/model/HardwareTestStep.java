package com.ralnovo.standard.hardware.model;

/**
 * One step of the auto test: a cell, the step type (1 door, 2 light, 3 disinfect light,
 * 4 indicator) and whether to open or close.
 */
public class HardwareTestStep {
    private int cellNo;
    /**
     * One of the four step types listed above; other values are not checked here.
     */
    private int type;
    /**
     * true opens the part named by type, false closes it.
     */
    private boolean open;

    public int getCellNo() {
        return cellNo;
    }

    public void setCellNo(int cellNo) {
        this.cellNo = cellNo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
