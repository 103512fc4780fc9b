package com.ralnovo.annotation;

/**
 * 功能属性与操作指令常量
 */
public @interface Constant {
	
	/**
	 * 开门关门
	 */
	String DOOR = "_door";
	
	/**
	 * 照明灯开关
	 */
	String LIGHT = "_light";
	/**
	 * 加热灯开关
	 */
	String WARM = "_warm";
	/**
	 * 消毒灯开关
	 */
	String DISINFECT = "_disinfect";
	/**
	 * 指示灯开关 
	 */
	String INDICATOR = "_indicator_light";

	/**
	 * 通用开关 - 开
	 */
	int OPEN = 1;
	/**
	 * 通用开关 - 关
	 */
	int CLOSE = 0;

	/**
	 * 开门 
	 */
	int OPEN_DOOR_COMMAND = 0;

	/**
	 * 打开所有⻔
	 */
	int OPEN_ALL_DOOR_COMMAND = 1;

	/**
	 * 打开照明
	 */
	int OPEN_LIGHT_COMMAND = 2;

	/**
	 * 关闭照明
	 */
	int CLOSE_LIGHT_COMMAND = 3;

	/**
	 * 打开所有照明
	 */
	int OPEN_ALL_LIGHT_COMMAND = 4;

	/**
	 * 关闭所有照明
	 */
	int CLOSE_ALL_LIGHT_COMMAND = 5;

	/**
	 * 打开消毒照明
	 */
	int OPEN_DISINFECT_LIGHT_COMMAND = 6;

	/**
	 * 关闭消毒照明
	 */
	int CLOSE_DISINFECT_LIGHT_COMMAND = 7;

	/**
	 * 打开所有消毒照明
	 */
	int OPEN_ALL_DISINFECT_LIGHT_COMMAND = 8;

	/**
	 * 关闭所有消毒照明
	 */
	int CLOSE_ALL_DISINFECT_LIGHT_COMMAND = 9;

	/**
	 * 打开指示灯
	 */
	int OPEN_INDICATOR_LIGHT_COMMAND = 10;

	/**
	 * 关闭指示灯
	 */
	int CLOSE_INDICATOR_LIGHT_COMMAND = 11;

	/**
	 * 打开所有指示灯
	 */
	int OPEN_ALL_INDICATOR_LIGHT_COMMAND = 12;

	/**
	 * 关闭所有指示灯
	 */
	int CLOSE_ALL_INDICATOR_LIGHT_COMMAND = 13;

	/**
	 * 打开加热
	 */
	int OPEN_HEATING_COMMAND = 14;

	/**
	 * 关闭加热
	 */
	int CLOSE_HEATING_COMMAND = 15;

	/**
	 * 打开所有加热
	 */
	int OPEN_ALL_HEATING_COMMAND = 16;

	/**
	 * 关闭所有加热
	 */
	int CLOSE_ALL_HEATING_COMMAND = 17;
}
