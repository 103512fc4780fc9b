package com.ralnovo.standard.hardware.model;

/**
 * One control board: its address and how many cells it drives. Equal by board number, as
 * SerialPortServiceV6.checkBoard looks boards up with contains/indexOf.
 */
public class BoardInfo {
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

    @Override
    public boolean equals(Object o) {
        // Cell count is ignored, and a subclass such as AUVBoardCellInit equals a plain BoardInfo
        // with the same number.
        return o instanceof BoardInfo && ((BoardInfo) o).boardNo == boardNo;
    }

    @Override
    public int hashCode() {
        // Matches equals: the board number alone decides the hash.
        return boardNo;
    }
}
