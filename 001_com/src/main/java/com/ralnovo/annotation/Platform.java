package com.ralnovo.annotation;

public @interface Platform {
    /**
     * These codes match the codes in PlatformEnum, and the strings are their display names.
     */
    static final int ERROR = 0;    // 未知状态
    static final int PY = 1;       // PinYuan 平台
    static final int TB = 2;       // TianBu 平台
    static final String  error = "未知状态";
    static final String  py = "PinYuan";
    static final String  tb = "TianBu";
}
