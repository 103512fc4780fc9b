/*
 * Carries one serial request through its life. The service fills the command, id, board, cell and
 * send bytes on creation, and the receive path adds the reply bytes and length. The other fields
 * (door statuses, success, error text, cell range, server id, local read) are plain slots for
 * parsing and calling code to fill. The same mutable instance is returned to the caller, held in a
 * queue and later passed to the listener. Equality rests on requestId alone.
 */
package net.zenretia.hardware.service;

import net.zenretia.hardware.model.DoorStatus;

/**
 * 串口请求数据以及响应数据类
 * 用于封装请求数据以及响应的数据
 */
public class SerialPortRequestData {

    /**
     * 发送命令编号
     */
    private int requestId;

    /**
     * 发送命令数据
     */
    private byte[] sendData;

    /**
     * 接收命令数据
     */
    private byte[] receiveData;

    /**
     * 接收命令长度
     */
    private int receiveDataLength;

    /**
     * 操作类型，检查控制板、出库、初始化
     */
    private SerialPortCommand command;

    /**
     * 开门状态，仅门锁使用
     */
    private DoorStatus[] doorStatusList;

    /**
     * 返回的门状态数量
     */
    private int doorStatusCount;

    /**
     * 板卡码
     */
    private int boardNo;

    /**
     * 格口编号
     */
    private int cellNo;

    /**
     * 是否本地读取
     */
    private boolean localRead;

    /**
     * 是否打开门锁
     */
    private boolean isOpen;

    /**
     * 请求是否成功
     */
    private boolean success;

    /**
     * 请求失败错误信息
     */
    private String errorMessage;

    /**
     * 服务器请求编号
     */
    private String serverRequestId;

    /**
     * 起始格口索引
     */
    private int cellNoStartIndex;

    /**
     * 格口数量
     */
    private int cellNoLength;

    /**
     * 传入命令参数
     */
    public SerialPortRequestData(SerialPortCommand serialPortCommand) {
        // The door status array always starts with 24 null slots unless replaced. doorStatusCount
        // is kept separately and is not checked against the array length.
        this.command = serialPortCommand;
        this.doorStatusList = new DoorStatus[24];
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public byte[] getSendData() {
        return sendData;
    }

    public void setSendData(byte[] sendData) {
        this.sendData = sendData;
    }

    public byte[] getReceiveData() {
        return receiveData;
    }

    /**
     * Keeps the caller's array reference, so these are the receive buffer's own bytes.
     */
    public void setReceiveData(byte[] receiveData) {
        this.receiveData = receiveData;
    }

    /**
     * A value above zero is what SerialPortBaseService checks to treat the request as already
     * answered.
     */
    public void setReceiveDataLength(int receiveDataLength) {
        this.receiveDataLength = receiveDataLength;
    }

    public int getReceiveDataLength() {
        return receiveDataLength;
    }

    public SerialPortCommand getCommand() {
        return command;
    }

    public void setCommand(SerialPortCommand command) {
        this.command = command;
    }

    public DoorStatus[] getDoorStatusList() {
        return doorStatusList;
    }

    public void setDoorStatusList(DoorStatus[] doorStatusList) {
        this.doorStatusList = doorStatusList;
    }

    public void setDoorStatusCount(int doorStatusCount) {
        this.doorStatusCount = doorStatusCount;
    }

    public int getDoorStatusCount() {
        return doorStatusCount;
    }

    public int getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(int boardNo) {
        this.boardNo = boardNo;
    }

    /**
     * Check requests are handled inside the service: a reply adds the board to the present list
     * instead of reaching the listener, and a timeout removes it.
     */
    public boolean isCheckHardwareCommand() {
        return getCommand() == SerialPortCommand.COMMAND_CHECK_HARDWARE;
    }

    public boolean isSetCellCountCommand() {
        return getCommand() == SerialPortCommand.COMMAND_SET_BOARD_CELL_COUNT;
    }

    public void setCellNo(int cellNo) {
        this.cellNo = cellNo;
    }

    public int getCellNo() {
        return cellNo;
    }

    public boolean isLocalRead() {
        return localRead;
    }

    public void setLocalRead(boolean localRead) {
        this.localRead = localRead;
    }

    public String getServerRequestId() {
        return serverRequestId;
    }

    public void setServerRequestId(String serverRequestId) {
        this.serverRequestId = serverRequestId;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setCellNoStartIndex(int cellNoStartIndex) {
        this.cellNoStartIndex = cellNoStartIndex;
    }

    public int getCellNoStartIndex() {
        return cellNoStartIndex;
    }

    public void setCellNoLength(int cellNoLength) {
        this.cellNoLength = cellNoLength;
    }

    public int getCellNoLength() {
        return cellNoLength;
    }

    /**
     * Two records are equal when their requestIds match, whatever their other fields; null or any
     * other type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SerialPortRequestData)) {
            return false;
        }
        SerialPortRequestData serialPortRequestData = (SerialPortRequestData) obj;
        return serialPortRequestData.getRequestId() == this.getRequestId();
    }
}
