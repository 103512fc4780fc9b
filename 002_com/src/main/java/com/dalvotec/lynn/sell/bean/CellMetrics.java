/*
 * Mutable holder of row, column and slot counts. The setters store each value on its own and do
 * not check slotCount against rowCount times columnCount.
 */
package com.dalvotec.lynn.sell.bean;

/**
 * 柜道量化
 */
public final class CellMetrics {
	
	private int rowCount;
	
	private int columnCount;
	
	private int slotCount;

	public final int getRowCount() {
		return rowCount;
	}

	public final void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public final int getColumnCount() {
		return columnCount;
	}

	public final void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public final int getSlotCount() {
		return slotCount;
	}

	public final void setSlotCount(int slotCount) {
		this.slotCount = slotCount;
	}
}
