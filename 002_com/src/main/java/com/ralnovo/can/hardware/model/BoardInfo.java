package com.ralnovo.can.hardware.model;

/**
 * One CAN lock board: its number (from 1) and how many cells it drives.
 */
public class BoardInfo {

    /**
     * Unset fields read as 0. Neither setter checks its value.
     */
    private int boardNo;

    private int cellCount;

    public int getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(int boardNo) {
        this.boardNo = boardNo;
    }

    public int getCellCount() {
        return cellCount;
    }

    public void setCellCount(int cellCount) {
        this.cellCount = cellCount;
    }
}
