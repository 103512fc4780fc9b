package com.dalvotec.lynn.sell.bean;

import java.util.List;

/**
 * Holds an order number, a step count and an untyped step list (of PlanStep); the caller fills it
 * and hands it to ShipmentController.startPlan.
 */
public final class ShipmentPlan {
    private String orderNo;
    private int stepCount;
    /**
     * Raw List, so elements are not type-checked; code reading PlanStep items from it must cast
     * them.
     */
    private List steps;

    /**
     * @return 销售记录标题
     */
    public final String getOrderNo() {
        return orderNo;
    }

    /**
     * 设置销售记录标题串
     * @param orderNo
     */
    public final void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * @return 销售记录数据量
     */
    public final int getStepCount() {
        // Returns the stepCount field as stored; nothing here ties it to the size of the step list.
        return stepCount;
    }

    /**
     * 设置销售记录数据量
     * @param stepCount
     */
    public final void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }



    /**
     * @return 销售记录正文
     */
    public final List getSteps() {
        // Returns the stored reference itself, so changes made through it reach this plan; null
        // until setSteps is called.
        return steps;
    }

    /**
     * 设置销售记录正文
     * @param steps
     */
    public final void setSteps(List steps) {
        this.steps = steps;
    }
}
