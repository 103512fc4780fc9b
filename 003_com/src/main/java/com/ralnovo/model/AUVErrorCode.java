/*
 * Holds a hardware error for the AUV model, filled by copying board, cell, code and message from
 * either a standard or a CAN hardware error.
 */
package com.ralnovo.model;

import com.ralnovo.standard.hardware.model.HardwareErrorCode;

public class AUVErrorCode extends HardwareErrorCode {

    public AUVErrorCode() {
    }

    public AUVErrorCode(int code, String errorMessage) {
        super(code, errorMessage);
    }

    /**
     * Overwrites all four fields of this object in place and returns this, so new
     * AUVErrorCode().convert(e) works in one expression. A null argument throws
     * NullPointerException.
     */
    public AUVErrorCode convert(HardwareErrorCode commonError) {
        this.setBoardNo(commonError.getBoardNo());
        this.setCellNo(commonError.getCellNo());
        this.setErrorCode(commonError.getErrorCode());
        this.setErrorMessage(commonError.getErrorMessage());
        return this;
    }

    /**
     * The same copy from a CAN board's error.
     */
    public AUVErrorCode convertCan(com.ralnovo.can.hardware.model.HardwareErrorCode canError) {
        this.setBoardNo(canError.getBoardNo());
        this.setCellNo(canError.getCellNo());
        this.setErrorCode(canError.getErrorCode());
        this.setErrorMessage(canError.getErrorMessage());
        return this;
    }
}
