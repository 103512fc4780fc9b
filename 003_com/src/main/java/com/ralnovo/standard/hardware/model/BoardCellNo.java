/*
 * Addresses one cell by its control-board number and its cell number on that board. Both fields
 * default to 0.
 */
package com.ralnovo.standard.hardware.model;

public class BoardCellNo {
  //控制板编号
  private int boardNo;
  //格子编号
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
