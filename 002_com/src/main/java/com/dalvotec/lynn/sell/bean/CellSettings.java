/*
 * Settings for one lane: slot index, row, column, price, capacity and stock. The no-argument
 * constructor is the only public member. The full constructor and every accessor are private, so
 * code outside the class cannot set or read any value. There is no check that stock stays within
 * capacity.
 */
package com.dalvotec.lynn.sell.bean;

/**
 * 货道设置
 */
public final class CellSettings {
	
	/**
	 * 货道序号
	 */
	private int slot;
	
	/**
	 * 所属行数
	 */
	private int row;
	
	/**
	 * 所属列数
	 */
	private int column;
	
	/**
	 * 商品价格
	 */
	private int price;
	
	/**
	 * 货道容量
	 */
	private int capacity;
	
	/**
	 * 当前货道商品库存
	 */
	private int stock;

	/**
	 * This leaves all six int fields at 0.
	 */
	public CellSettings() {
		
	}
	
	/**
	 * All six parameters are int, so swapped arguments, such as price and stock, still compile and
	 * are stored silently.
	 */
	private CellSettings(int slot, int row, int column, int price,
			int capacity, int stock) {
		// This explicitly calls Object's constructor, which Java would call anyway.
		super();
		this.slot = slot;
		this.row = row;
		this.column = column;
		this.price = price;
		this.capacity = capacity;
		this.stock = stock;
	}

	private int getSlot() {
		return slot;
	}

	private void setSlot(int slot) {
		this.slot = slot;
	}

	private int getRow() {
		return row;
	}

	private void setRow(int row) {
		this.row = row;
	}

	private int getColumn() {
		return column;
	}

	private void setColumn(int column) {
		this.column = column;
	}

	private int getPrice() {
		return price;
	}

	private void setPrice(int price) {
		this.price = price;
	}

	private int getCapacity() {
		return capacity;
	}

	private void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	private int getStock() {
		return stock;
	}

	private void setStock(int stock) {
		this.stock = stock;
	}
}
