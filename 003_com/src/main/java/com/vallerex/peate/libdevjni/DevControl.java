/*
 * Loads the hardcontrol native library on first use and declares its open, control, close and
 * UID-read entry points, which Kaypad calls.
 */
package com.vallerex.peate.libdevjni;

public class DevControl {
	
	/* Static Library initialize */
	static {
		try {
			System.loadLibrary("hardcontrol");
		} catch (Exception e) {
			e.printStackTrace();
		};
	}
	
	public static native int devOpen();
	public static native int devCtrl(int what, int power_flag);
	public static native void devClose();
	public static native String uidRead();
	
}
