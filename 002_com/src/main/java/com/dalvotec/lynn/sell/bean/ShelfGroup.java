package com.dalvotec.lynn.sell.bean;

import java.util.List;

/**
 * 商品货道组
 */
public final class ShelfGroup {
	
	/**
	 * As in GoodsGroup, every accessor is private, so outside code cannot read or set these
	 * fields.
	 */
	private String name;
	
	private int count;
	
	/**
	 * Raw List of shelf items; count is stored separately and not derived from items.size().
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
	 * @return 返回group中的货道的数量
	 */
	private int getCount() {
		return count;
	}

	/**
	 * @param count 货道数量
	 */
	private void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return 返回该group中的所有货道
	 */
	private List getItems() {
		return items;
	}

	/**
	 * @param items group中的货道list
	 */
	private void setItems(List items) {
		this.items = items;
	}
}
