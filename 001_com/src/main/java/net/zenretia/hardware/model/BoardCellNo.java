/*
 * Holds a board number and a cell number as a mutable pair of ints, both zero until their setters
 * are called.
 */
package net.zenretia.hardware.model;

public class BoardCellNo {
    private int boardNo;
    private int cellNo;

    public int getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(int boardNo) {
        this.boardNo = boardNo;
    }

    public int getCellNo() {
        return cellNo;
    }

    public void setCellNo(int cellNo) {
        this.cellNo = cellNo;
    }
}
