/*
 * Maps an integer platform code to its name by scanning the entries in declaration order, so the
 * first entry with a matching code wins. A code that matches no entry returns the name of UN_KNOW.
 */
package com.ralnovo.annotation;

public enum  PlatformEnum {

    UN_KNOW(Platform.ERROR, Platform.error),
    PLAT_PY(Platform.PY, Platform.py),
    PLAT_TB(Platform.TB, Platform.tb),
    STANDARD_BOARD(Platform.STANDARD_BOARD, Platform.standardBoard),
    CAN_BOARD(Platform.CAN__BOARD, Platform.canBoard);

    int code;
    String value;
     PlatformEnum(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public static String getPlatform(int status) {
        for (PlatformEnum taskStatus : PlatformEnum.values()) {
            if (status == taskStatus.code) {
                return taskStatus.value;
            }
        }
        return UN_KNOW.value;
    }
}
