/*
 * Carries one serial-port request from creation to result. It holds the command kind given at
 * construction, the target board and cell, the bytes sent, and the bytes and length received. It
 * also holds the door statuses parsed from a reply, the range used by the exception-state queries,
 * and the outcome as a success flag with an error message. Identity rests on requestId alone:
 * equals treats two requests with the same id as the same request, whatever their other fields
 * hold.
 */
package com.ralnovo.standard.hardware.model;

public class SerialPortRequestData {

    // 请求 id
    private int requestId;

    // 要发送的数据
    private byte[] sendData;

    // 接收到的数据
    private byte[] receiveData;

    // 接收到的数据长度
    private int receiveDataLength;

    // 指令类型
    private SerialPortCommand command;

    // 查询门状态指令返回的结果集
    private DoorStatus[] doorStatusList;

    // 查询门状态指令返回的结果集的长度
    private int doorStatusCount;

    // 板子号
    private int boardNo;

    // 格口号
    private int cellNo;

    // 是否是本地查询
    private boolean localRead;

    // 服务器发送过来的请求id
    private String serverRequestId;

    // 格口是否打开
    private boolean isOpen;

    // 是否成功
    private boolean success;

    // 错误提示信息
    private String errorMessage;

    // 查询非正常状态下的格口指令查询格口数量 起始序号
    private int cellNoStartIndex;

    // 查询非正常状态下的格口指令查询格口数量
    private int cellNoLength;

    /**
     * Preallocates a 24-slot status array, so getDoorStatusList is never null unless replaced.
     * Only the first doorStatusCount slots are meant to hold results.
     */
    public SerialPortRequestData(SerialPortCommand command) {
        this.command = command;
        // 该集合最多24个元素
        doorStatusList = new DoorStatus[24];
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

    public void setReceiveData(byte[] receiveData) {
        this.receiveData = receiveData;
    }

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

    /**
     * Replaces the preallocated array without touching doorStatusCount, so a caller replacing the
     * list must also set the count to match.
     */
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
     * Enum identity comparison; a request built with a null command returns false here and in
     * isSetCellCountCommand.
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

    /**
     * The field is named isOpen while the accessors are setOpen and isOpen.
     */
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

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(obj instanceof SerialPortRequestData)) {
            return false;
        }
        SerialPortRequestData serialPortRequestData = (SerialPortRequestData) obj;
        // Only requestId is compared, so a reply can be matched to its pending request even after
        // other fields have changed.
        return serialPortRequestData.getRequestId() == this.getRequestId();
    }
}
