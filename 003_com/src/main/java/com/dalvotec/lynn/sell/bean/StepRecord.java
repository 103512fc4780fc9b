package com.dalvotec.lynn.sell.bean;

/**
 * All three values start at 0 and can only be written from outside; the getters are private.
 */
public final class StepRecord {

    /**
     * The setters take any int; no range check is made on row, column or status code.
     */
    private int row = 0;
    private int column = 0;
    private int statusCode = 0;

    /**
     * @return 行
     */
    private int getRow() {
        return row;
    }

    /**
     * 设置行
     * @param row 行
     */
    public final void setRow(int row) {
        this.row = row;
    }

    /**
     * @return 列
     */
    private int getColumn() {
        return column;
    }

    /**
     * 设置列
     * @param column 列
     */
    public final void setColumn(int column) {
        this.column = column;
    }

    /**
     * @return 状态码
     */
    private int getStatusCode() {
        return statusCode;
    }

    /**
     * 设置状态码
     * @param statusCode 状态码
     */
    public final void setStatusCode(int statusCode) {
        // Each setter writes only its own field; nothing ties the status code to the row or
        // column.
        this.statusCode = statusCode;
    }
}
