package com.ralnovo.annotation;

/**
 * 平台标识
 */
public @interface Platform {

	/**
	 * 平台错误编码
	 */
	int ERROR = 0;

	/**
	 * 标准版+转发板
	 */
	int STANDARD_BOARD = 1;

	/**
	 * CAN
	 */
	int CAN__BOARD = 2;

	/**
	 * 锁控板
	 */
	int LOCK_CONTROL_BOARD = 3;

    static final int PY = 1;       // PinYuan 平台
    static final int TB = 2;       // TianBu 平台
	
	/**
	 * Display name for ERROR; each name below pairs with the matching int code above.
	 */
	String error = "未知板";

	/**
	 * 标准版+转发板
	 */
	String standardBoard = "标准版+转发版";

	/**
	 * CAN版
	 */
	String canBoard = "CAN板";

	/**
	 * 锁控版
	 */
	String lockControlBoard = "锁控板";

    static final String  py = "PinYuan";
    static final String  tb = "TianBu";
}
