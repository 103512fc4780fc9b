package com.ralnovo.standard.hardware.model;

/**
 * A serial-port error: code and message, with the board and cell it happened on.
 */
public class ErrorCode {
    private int errorCode;
    private String errorMessage;
    private int boardNo;
    private int cellNo;

    /**
     * Only code and message are taken here; board and cell stay 0 until their setters run.
     */
    public ErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setBoardNo(int boardNo) {
        this.boardNo = boardNo;
    }

    public void setCellNo(int cellNo) {
        this.cellNo = cellNo;
    }
}
