package com.dalvotec.lynn.sell.bean;

import java.util.List;

/**
 * The code field has only a private getter and setter, so outside this class only count and
 * records are readable or writable.
 */
public final class RecordLog {

    /**
     * No public method sets code, so it stays null on any instance filled through this class's
     * public methods.
     */
    private String code;
    private int count;
    private List records;

    /**
     * @return 销售单编号
     */
    private String getCode() {
        return code;
    }

    /**
     * 设置销售单编号
     *
     * @param code 销售单编号
     */
    private void setCode(String code) {
        this.code = code;
    }

    /**
     * @return 销售详情的条数
     */
    public final int getCount() {
        // Nothing keeps this count equal to the number of entries in records.
        return count;
    }

    /**
     * 设置销售详情的条数
     *
     * @param count 销售详情的条数
     */
    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * @return 销售列表
     */
    public final List getRecords() {
        // This returns the stored list itself, so changes the caller makes to it show up here.
        return records;
    }

    /**
     * 设置销售列表
     *
     * @param records 销售列表
     */
    public final void setRecords(List records) {
        this.records = records;
    }
}
