package com.ralnovo.standard.hardware.model;

public class AUVErrorCode extends HardwareErrorCode {

    public AUVErrorCode() {
    }

    public AUVErrorCode(int code, String errorMessage) {
        super(code, errorMessage);
    }

    /**
     * Copies board, cell, code and message into this instance and returns it, so calls can be
     * chained; a null argument throws.
     */
    public AUVErrorCode convert(HardwareErrorCode commonError) {
        this.setBoardNo(commonError.getBoardNo());
        this.setCellNo(commonError.getCellNo());
        this.setErrorCode(commonError.getErrorCode());
        this.setErrorMessage(commonError.getErrorMessage());
        return this;
    }
}
