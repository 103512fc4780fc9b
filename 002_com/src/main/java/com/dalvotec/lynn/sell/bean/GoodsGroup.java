package com.dalvotec.lynn.sell.bean;

import java.util.List;

/**
 * 售货货道信息
 */
public final class GoodsGroup {
	
	/**
	 * All accessors are private and nothing else here reads them, so these fields can only be set
	 * inside this class.
	 */
	private String name;
	
	private int count;
	
	/**
	 * A raw List, so the element type is not checked on insert or read.
	 */
	private List items;

	/**
	 * @return 返回group中的组名
	 */
	private String getName() {
		return name;
	}

	/**
	 * @param name 组名
	 */
	private void setName(String name) {
		this.name = name;
	}

	/**
	 * @return 返回group中的数量
	 */
	private int getCount() {
		return count;
	}

	/**
	 * @param count 组中数量
	 */
	private void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return 返回该group中的商品
	 */
	private List getItems() {
		return items;
	}

	/**
	 * @param items 商品list
	 */
	private void setItems(List items) {
		this.items = items;
	}
}
