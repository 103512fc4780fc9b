/*
 * One cell's number together with its door state, kept as an int that is meant to equal
 * STATUS_OPEN (1) or STATUS_CLOSE (0). The setter accepts any int unchecked.
 */
package com.ralnovo.standard.hardware.model;

public class CellStatus {
  public static final int STATUS_OPEN = 1;
  public static final int STATUS_CLOSE = 0;
  //格子编号
  private int cellNo;
  //格子门开关状态，1：开，0：关闭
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
