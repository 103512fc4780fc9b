/*
 * Holds an error-recovery record for the AUV model, filled by copying board, cell, error code and
 * message from a standard or a CAN recovery model.
 */
package com.ralnovo.model;

import com.ralnovo.standard.hardware.model.ErrorRecoverModel;

public class AUVErrorRecover extends ErrorRecoverModel {

    /**
     * Mutates and returns this rather than a copy. A null argument throws NullPointerException on
     * the first getter.
     */
    public AUVErrorRecover convert(ErrorRecoverModel commonError) {
        this.setBoardNo(commonError.getBoardNo());
        this.setCellNo(commonError.getCellNo());
        this.setErrorCode(commonError.getErrorCode());
        this.setErrorMessage(commonError.getErrorMessage());
        return this;
    }

    /**
     * The same copy from a CAN board's recovery record.
     */
    public AUVErrorRecover convertCan(com.ralnovo.can.hardware.model.ErrorRecoverModel canRecover) {
        this.setBoardNo(canRecover.getBoardNo());
        this.setCellNo(canRecover.getCellNo());
        this.setErrorCode(canRecover.getErrorCode());
        this.setErrorMessage(canRecover.getErrorMessage());
        return this;
    }
}
