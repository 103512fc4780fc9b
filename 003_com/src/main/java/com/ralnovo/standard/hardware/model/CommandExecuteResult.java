/*
 * Carries the outcome of one hardware command: the request id it answers, the error code and the
 * affected cell's status. Both object fields stay null until set, so a reader must null-check
 * them.
 */
package com.ralnovo.standard.hardware.model;

/**
 * 硬件执行结果
 */
public class CommandExecuteResult {
  //请求id
  private int requestId;
  //执行结果错误码
  private HardwareErrorCode errorCode;
  //格子信息
  private CellStatus cellStatus;

  public void setRequestId(int requestId) {
      this.requestId = requestId;
  }

  public int getRequestId() {
      return requestId;
  }

  public void setErrorCode(HardwareErrorCode errorCode) {
      this.errorCode = errorCode;
  }

  public HardwareErrorCode getErrorCode() {
      return errorCode;
  }

  public void setCellStatus(CellStatus cellStatus) {
      this.cellStatus = cellStatus;
  }

  public CellStatus getCellStatus() {
      return cellStatus;
  }
}
