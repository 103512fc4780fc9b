/*
 * Holds three separate lane counts. Every accessor is private, so only code inside this class can
 * read or change them.
 */
package com.dalvotec.lynn.sell.bean;

/**
 * 货道统计值
 */
public final class CellCounter {
	
	//打开的货道数
	private int openCount;
	
	//关闭的货道数
	private int closedCount;
	
	//故障货道数
	private int faultCount;

	private int getOpenCount() {
		return openCount;
	}

	private void setOpenCount(int openCount) {
		this.openCount = openCount;
	}

	private int getClosedCount() {
		return closedCount;
	}

	private void setClosedCount(int closedCount) {
		this.closedCount = closedCount;
	}

	private int getFaultCount() {
		return faultCount;
	}

	private void setFaultCount(int faultCount) {
		this.faultCount = faultCount;
	}
	
	
}
