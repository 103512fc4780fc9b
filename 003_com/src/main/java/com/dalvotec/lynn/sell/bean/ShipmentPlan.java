package com.dalvotec.lynn.sell.bean;

import java.util.List;

/**
 * Holds a title, a quantity and an untyped item list; the setters are private, so only code inside
 * this class can fill it.
 */
public final class SellRecord {
    private String title;
    private int qty;
    private List items;

    /**
     * @return 销售记录标题
     */
    public final String getTitle() {
        return title;
    }

    /**
     * 设置销售记录标题串
     * @param title
     */
    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return 销售记录数据量
     */
    public final int getQuantity() {
        // Returns the qty field as stored; nothing here ties it to the size of the item list.
        return qty;
    }

    /**
     * 设置销售记录数据量
     * @param qty
     */
    private void setQuantity(int qty) {
        this.qty = qty;
    }



    /**
     * @return 销售记录正文
     */
    public final List getItems() {
        return items;
    }

    /**
     * 设置销售记录正文
     * @param items
     */
    private void setItems(List items) {
        this.items = items;
    }
}
