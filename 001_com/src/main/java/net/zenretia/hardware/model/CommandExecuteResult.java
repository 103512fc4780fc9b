/*
 * Bundles the outcome of one command: an int request id, a HardwareErrorCode and a CellStatus,
 * each set and read through plain accessors.
 */
package net.zenretia.hardware.model;

import com.ralnovo.standard.hardware.model.HardwareErrorCode;

public class CommandExecuteResult {
    private int requestId;
    /**
     * Stays null until setErrorCode runs, and cellStatus likewise, so readers must handle either
     * being absent.
     */
    private HardwareErrorCode errorCode;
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
        return this.cellStatus;
    }
}
