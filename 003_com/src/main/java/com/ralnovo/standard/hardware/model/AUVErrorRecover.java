package com.ralnovo.standard.hardware.model;

public class AUVErrorRecover extends ErrorRecoverModel {

    /**
     * Same field copy as AUVErrorCode.convert, applied to recovery records.
     */
    public AUVErrorRecover convert(ErrorRecoverModel commonError) {
        this.setBoardNo(commonError.getBoardNo());
        this.setCellNo(commonError.getCellNo());
        this.setErrorCode(commonError.getErrorCode());
        this.setErrorMessage(commonError.getErrorMessage());
        return this;
    }
}
