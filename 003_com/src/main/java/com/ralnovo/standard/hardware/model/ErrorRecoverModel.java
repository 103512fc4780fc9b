package com.ralnovo.standard.hardware.model;

/**
 * A reported error that has cleared: the board, cell, code and message it was raised with.
 */
public class ErrorRecoverModel {
    private int boardNo;
    private int cellNo;
    private int errorCode;
    private String errorMessage;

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

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
