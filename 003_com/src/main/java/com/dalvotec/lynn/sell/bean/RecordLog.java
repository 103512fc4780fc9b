package com.dalvotec.lynn.sell.bean;

import java.util.List;

/**
 * The code field has only a private getter and setter, so outside this class only count and
 * details are readable or writable.
 */
public final class SellOrder {

    private String code;
    private int count;
    private List details;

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
        // Nothing keeps this count equal to the number of entries in details.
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
    public final List getDetails() {
        return details;
    }

    /**
     * 设置销售列表
     *
     * @param details 销售列表
     */
    public final void setDetails(List details) {
        this.details = details;
    }
}
