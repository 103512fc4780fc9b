/*
 * Mutable state of one cabinet compartment: an int temperature plus six boolean flags for lock,
 * light, defrost, heating, cooling and goods presence. A new instance starts at temperature 0 with
 * every flag false. Setters store each value independently, so contradictory combinations, such as
 * heating and cooling both true, are accepted without complaint. toString prints all seven values
 * in declaration order for logging.
 */
package com.dalvotec.lynn.sell.bean;

/**
 * @Desc 智能柜每个货柜的属性信息
 */
public class SmartCabinetCellBean {
	private int cellTemp; // 货柜温度
	private boolean cellLockOpen; // true-锁打开，false-锁关闭
	private boolean cellLightOpen; // true-灯打开，false-灯关闭
	private boolean cellCleanseOpen; // true 正在除霜,false 除霜结束或未除霜
	private boolean cellHeatingOpen; // true-加热功能打开，false-加热功能关闭
	private boolean cellColdOpen; // true-制冷功能打开，false-制冷功能关闭
	/**
	 * true-该货柜上有商品，false-该货柜上无商品
	 */
	private boolean cellGoodsExist; // true-该货柜上有商品，false-该货柜上无商品
	
	public int getCellTemp() {
		return cellTemp;
	}
	public void setCellTemp(int cellTemp) {
		this.cellTemp = cellTemp;
	}
	/**
	 * Boolean getters use the "is" prefix, so JavaBeans introspection exposes properties named
	 * cellLockOpen, cellLightOpen and so on.
	 */
	public boolean isCellLockOpen() {
		return cellLockOpen;
	}
	public void setCellLockOpen(boolean cellLockOpen) {
		this.cellLockOpen = cellLockOpen;
	}
	public boolean isCellLightOpen() {
		return cellLightOpen;
	}
	public void setCellLightOpen(boolean cellLightOpen) {
		this.cellLightOpen = cellLightOpen;
	}
	public boolean isCellCleanseOpen() {
		return cellCleanseOpen;
	}
	public void setCellCleanseOpen(boolean cellCleanseOpen) {
		this.cellCleanseOpen = cellCleanseOpen;
	}
	public boolean isCellHeatingOpen() {
		return cellHeatingOpen;
	}
	public void setCellHeatingOpen(boolean cellHeatingOpen) {
		this.cellHeatingOpen = cellHeatingOpen;
	}
	public boolean isCellColdOpen() {
		return cellColdOpen;
	}
	public void setCellColdOpen(boolean cellColdOpen) {
		this.cellColdOpen = cellColdOpen;
	}
	public boolean isCellGoodsExist() {
		return cellGoodsExist;
	}
	public void setCellGoodsExist(boolean cellGoodsExist) {
		this.cellGoodsExist = cellGoodsExist;
	}
	
	/**
	 * Example output: "SmartCabinetCellBean [cellTemp=4, cellLockOpen=false, ... ,
	 * cellGoodsExist=true]".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SmartCabinetCellBean [cellTemp=");
		builder.append(cellTemp);
		builder.append(", cellLockOpen=");
		builder.append(cellLockOpen);
		builder.append(", cellLightOpen=");
		builder.append(cellLightOpen);
		builder.append(", cellCleanseOpen=");
		builder.append(cellCleanseOpen);
		builder.append(", cellHeatingOpen=");
		builder.append(cellHeatingOpen);
		builder.append(", cellColdOpen=");
		builder.append(cellColdOpen);
		builder.append(", cellGoodsExist=");
		builder.append(cellGoodsExist);
		builder.append("]");
		return builder.toString();
	}
}
