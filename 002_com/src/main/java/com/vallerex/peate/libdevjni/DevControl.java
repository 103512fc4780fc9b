package com.vallerex.peate.libdevjni;

import android.os.Build;

public class DevControl {
    static {
        try {
            // The native library is only loaded on these builds; elsewhere calling any native
            // method throws UnsatisfiedLinkError.
            if (Build.PRODUCT.contains("3188") || Build.VERSION.SDK_INT == 23){
                System.loadLibrary("hardcontrol");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native int devOpen();//打开设备
    public static native void devClose();//关闭设备
    public static native int devCtrl(int dev, int cmd);//控制设备
    public static native String uidRead();//读UID
}
