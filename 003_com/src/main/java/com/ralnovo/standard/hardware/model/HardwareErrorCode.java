package com.ralnovo.standard.hardware.model;

import com.ralnovo.can.hardware.model.BaseErrorModel;

/**
 * An error reported by the hardware control service, with the board and cell it concerns.
 */
public class HardwareErrorCode extends BaseErrorModel {

    public HardwareErrorCode() {
    }

    /**
     * Board and cell are not set here; only the BaseErrorModel code and message are.
     */
    public HardwareErrorCode(int errorCode, String errorMessage) {
        setErrorCode(errorCode);
        setErrorMessage(errorMessage);
    }
}
