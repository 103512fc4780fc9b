/*
 * Loads the GetCid native library when the class loads and exposes its getcid() call.
 */
package com.garvator.jnigetcid;

public class MainActivity{

    // 加载 GetCid 本地库
    static {
        try {
            System.loadLibrary("GetCid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native String getcid();
}
