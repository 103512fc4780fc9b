/*
 * Turns integer error codes read back from an interface into shared ErrorCode objects carrying
 * Chinese messages. Each known code has an int constant and a matching ErrorCode built once in a
 * static field. convertErrorCode switches on the int and returns that prebuilt instance. Codes
 * outside the table fall back to code -1, reusing the read message when one is present.
 */
package net.zenretia.hardware.model;

import com.ralnovo.standard.hardware.model.ErrorCode;

public class ErrorConstant {
    /**
     * These ints double as the switch case labels in convertErrorCode, so no two constants here
     * may share a value, or the class stops compiling.
     */
    public static final int ERROR_SUCCESS_CODE = 0;
    public static final int ERROR_SERVER_ERROR_CODE = 500;
    public static final int ERROR_UNKNOWN_CODE = -1;
    public static final int ERROR_SYSTEM_BUSY_CODE = -2;
    public static final int ERROR_DEVICE_INIT_CODE = -3;
    public static final int ERROR_LOCK_OPEN_CODE = -4;
    public static final int ERROR_SERIAL_PORT_INIT_CODE = -5;
    public static final int ERROR_SERIAL_PORT_TIMEOUT_CODE = -6;

    public static final int ERROR_CELL_FULL_CODE = 11004;
    public static final int ERROR_REPEAT_PUT_CODE_CODE = 11005;
    /**
     * The value 4 sits apart from the 11xxx group but follows the same rule: it is matched exactly
     * as a case label.
     */
    public static final int ERROR_ORDER_NUMBER_CODE = 4;
    public static final int ERROR_TAKE_CODE_CODE = 11008;
    public static final int ERROR_ORDER_FLOOR_CODE = 11010;

    /**
     * convertErrorCode hands back these same instances, so callers receive the identical object
     * each time the same known code is read.
     */
    public static final ErrorCode ERROR_SUCCESS =
            new ErrorCode(ERROR_SUCCESS_CODE, "请求成功");
    public static final ErrorCode ERROR_UNKNOWN =
            new ErrorCode(ERROR_UNKNOWN_CODE, "未知错误，请联系管理员");
    public static final ErrorCode ERROR_SYSTEM_BUSY =
            new ErrorCode(ERROR_SYSTEM_BUSY_CODE, "系统繁忙");
    public static final ErrorCode ERROR_DEVICE_INIT =
            new ErrorCode(ERROR_DEVICE_INIT_CODE, "设备故障或初始化失败");
    public static final ErrorCode ERROR_LOCK_OPEN =
            new ErrorCode(ERROR_LOCK_OPEN_CODE, "锁未打开");
    public static final ErrorCode ERROR_SERIAL_PORT_INIT =
            new ErrorCode(ERROR_SERIAL_PORT_INIT_CODE, "锁控板未连接或发生故障");
    public static final ErrorCode ERROR_SERIAL_PORT_TIMEOUT =
            new ErrorCode(ERROR_SERIAL_PORT_TIMEOUT_CODE, "锁控板请求超时");
    public static final ErrorCode ERROR_SERVER_ERROR =
            new ErrorCode(ERROR_SERVER_ERROR_CODE, "服务器错误，请稍候再试");
    public static final ErrorCode ERROR_CELL_FULL =
            new ErrorCode(ERROR_CELL_FULL_CODE, "餐柜已放满");
    public static final ErrorCode ERROR_REPEAT_PUT_CODE =
            new ErrorCode(ERROR_REPEAT_PUT_CODE_CODE, "请勿重复扫码");
    public static final ErrorCode ERROR_ORDER_NUMBER =
            new ErrorCode(ERROR_ORDER_NUMBER_CODE, "订单号有误，请重新输入");
    public static final ErrorCode ERROR_TAKE_CODE =
            new ErrorCode(ERROR_TAKE_CODE_CODE, "取餐码错误，请重新输入");
    public static final ErrorCode ERROR_ORDER_FLOOR =
            new ErrorCode(ERROR_ORDER_FLOOR_CODE, "此单非本楼层订单");

    // 根据接口返回的错误信息，定义自定义错误码
    public static ErrorCode convertErrorCode(int readCode, String readMessage) {
        // A known code returns its prebuilt ErrorCode and ignores readMessage; for example
        // readCode 11004 gives ERROR_CELL_FULL whatever text came back.
        switch (readCode) {
            case ERROR_SUCCESS_CODE:
                return ERROR_SUCCESS;

            case ERROR_SYSTEM_BUSY_CODE:
                return ERROR_SYSTEM_BUSY;

            case ERROR_DEVICE_INIT_CODE:
                return ERROR_DEVICE_INIT;

            case ERROR_LOCK_OPEN_CODE:
                return ERROR_LOCK_OPEN;

            case ERROR_SERIAL_PORT_INIT_CODE:
                return ERROR_SERIAL_PORT_INIT;

            case ERROR_SERIAL_PORT_TIMEOUT_CODE:
                return ERROR_SERIAL_PORT_TIMEOUT;

            case ERROR_SERVER_ERROR_CODE:
                return ERROR_SERVER_ERROR;

            case ERROR_CELL_FULL_CODE:
                return ERROR_CELL_FULL;

            case ERROR_REPEAT_PUT_CODE_CODE:
                return ERROR_REPEAT_PUT_CODE;

            case ERROR_ORDER_NUMBER_CODE:
                return ERROR_ORDER_NUMBER;

            case ERROR_TAKE_CODE_CODE:
                return ERROR_TAKE_CODE;

            case ERROR_ORDER_FLOOR_CODE:
                return ERROR_ORDER_FLOOR;

            default:
                // ERROR_UNKNOWN_CODE (-1) has no case of its own and lands here too; a null or
                // empty message yields the shared ERROR_UNKNOWN.
                if (null == readMessage || "".equals(readMessage)) {
                    return ERROR_UNKNOWN;
                } else {
                    // A new object on each call keeps the caller's text but forces the code to -1,
                    // so readCode 404 with message "x" becomes (-1, "x") and 404 is not kept.
                    return new ErrorCode(ERROR_UNKNOWN_CODE, readMessage);
                }
        }
    }
}
