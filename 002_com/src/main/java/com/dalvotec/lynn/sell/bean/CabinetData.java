/*
 * Serializable bean that carries one snapshot of cabinet readings: temperature, defog time, light
 * level, three compressor currents and a compressor status code. Each setter stores its value
 * without range checks, and toString prints all seven fields for logging.
 */
package com.dalvotec.lynn.sell.bean;

import java.io.Serializable;

public class CabinetData implements Serializable {
	
	/**
	 * Keeping this at 1 lets older serialized instances still deserialize; changing it makes them
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int temperature;
	//去雾时间，单位秒
	private int defogTime;
	/**
	 * The spelling is used as it stands; the accessor names getLigthLevel and setLigthLevel follow
	 * it, so renaming the field changes the bean's property name.
	 */
	private int ligthLevel;
	
	//启动后的空闲状态时压缩机的电流
	private int idleCurrent;
	//压缩机工作状态的电流
	private int workCurrent;
	//压缩机能正常启动的最小电流
	private int stallCurrent;
	
	//压缩机状态，1-正常启动，2-启动失败
	private int compressorStatus;
	
	public int getTemperature() {
		return temperature;
	}
	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}
	public int getDefogTime() {
		return defogTime;
	}
	public void setDefogTime(int defogTime) {
		this.defogTime = defogTime;
	}
	public int getLigthLevel() {
		return ligthLevel;
	}
	public void setLigthLevel(int ligthLevel) {
		this.ligthLevel = ligthLevel;
	}
	public int getIdleCurrent() {
		return idleCurrent;
	}
	public void setIdleCurrent(int idleCurrent) {
		this.idleCurrent = idleCurrent;
	}
	public int getWorkCurrent() {
		return workCurrent;
	}
	public void setWorkCurrent(int workCurrent) {
		this.workCurrent = workCurrent;
	}
	public int getStallCurrent() {
		return stallCurrent;
	}
	public void setStallCurrent(int stallCurrent) {
		this.stallCurrent = stallCurrent;
	}
	/**
	 * This is static, so bean tools do not treat it as an instance property.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getCompressorStatus() {
		return compressorStatus;
	}
	public void setCompressorStatus(int compressorStatus) {
		this.compressorStatus = compressorStatus;
	}
	
	/**
	 * Fields appear in declaration order, e.g. "CabinetData [temperature=5, defogTime=30, ...]".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CabinetData [temperature=");
		builder.append(temperature);
		builder.append(", defogTime=");
		builder.append(defogTime);
		builder.append(", ligthLevel=");
		builder.append(ligthLevel);
		builder.append(", idleCurrent=");
		builder.append(idleCurrent);
		builder.append(", workCurrent=");
		builder.append(workCurrent);
		builder.append(", stallCurrent=");
		builder.append(stallCurrent);
		builder.append(", compressorStatus=");
		builder.append(compressorStatus);
		builder.append("]");
		return builder.toString();
	} 
}
