/*
 * Numeric codes and shared ErrorCode instances for business failures and serial-hardware failures,
 * plus a mapping from a returned code to one of them. convertErrorCode returns the shared constant
 * for each code it knows, so repeated calls give the same object. Any other code yields either the
 * generic unknown error or a new ErrorCode that carries the caller's message.
 */
package com.ralnovo.standard.hardware.model;

public class ErrorConstant {
    /**
     * 公共错误
     */
    public static final int ERROR_SUCCESS_CODE = 0;
    public static final int ERROR_SERVER_ERROR_CODE = 500;
    public static final int ERROR_UNKNOWN_CODE = -1;
    public static final int ERROR_SYSTEM_BUSY_CODE = -2;
    public static final int ERROR_DEVICE_INIT_CODE = -3;
    public static final int ERROR_LOCK_OPEN_CODE = -4;
    public static final int ERROR_CELL_FULL_CODE = 11004;
    public static final int ERROR_REPEAT_PUT_CODE_CODE = 11005;
    public static final int ERROR_ORDER_NUMBER_CODE = 4;
    public static final int ERROR_TAKE_CODE_CODE = 11008;
    public static final int ERROR_ORDER_FLOOR_CODE = 11010;
    public static final ErrorCode ERROR_SUCCESS = new ErrorCode(ERROR_SUCCESS_CODE, "请求成功");
    public static final ErrorCode ERROR_UNKNOWN = new ErrorCode(ERROR_UNKNOWN_CODE, "未知错误，请联系管理员");
    public static final ErrorCode ERROR_SYSTEM_BUSY = new ErrorCode(ERROR_SYSTEM_BUSY_CODE, "系统繁忙");
    public static final ErrorCode ERROR_DEVICE_INIT = new ErrorCode(ERROR_DEVICE_INIT_CODE, "设备故障或初始化失败");
    public static final ErrorCode ERROR_LOCK_OPEN = new ErrorCode(ERROR_LOCK_OPEN_CODE, "锁未打开");
    public static final ErrorCode ERROR_SERVER_ERROR = new ErrorCode(ERROR_SERVER_ERROR_CODE, "服务器错误，请稍候再试");
    public static final ErrorCode ERROR_CELL_FULL = new ErrorCode(ERROR_CELL_FULL_CODE, "餐柜已放满");
    public static final ErrorCode ERROR_REPEAT_PUT_CODE = new ErrorCode(ERROR_REPEAT_PUT_CODE_CODE, "请勿重复扫码");
    public static final ErrorCode ERROR_ORDER_NUMBER = new ErrorCode(ERROR_ORDER_NUMBER_CODE, "订单号有误，请重新输入");
    public static final ErrorCode ERROR_TAKE_CODE = new ErrorCode(ERROR_TAKE_CODE_CODE, "取餐码错误，请重新输入");
    public static final ErrorCode ERROR_ORDER_FLOOR = new ErrorCode(ERROR_ORDER_FLOOR_CODE, "此单非本楼层订单");

    /**
     * 硬件错误码
     */
    public static final int ERROR_SERIAL_PORT_BREAK_CODE = 1000;
    public static final int ERROR_SERIAL_PORT_TIMEOUT_CODE = 1001;
    public static final int ERROR_SERIAL_PORT_COMM_BREAK_CODE = 1002;
    public static final int ERROR_SERIAL_PORT_EXCEPTION_CODE = 1003;
    public static final int ERROR_SERIAL_PORT_INIT_CODE = 1004;
    public static final int ERROR_SERIAL_PORT_OFFLINE_CODE = 1005;
    public static final int ERROR_SERIAL_PORT_DESTROY_CODE = 1006;
    public static final ErrorCode ERROR_SERIAL_PORT_BREAK = new ErrorCode(ERROR_SERIAL_PORT_BREAK_CODE, "锁线松动或锁故障");
    public static final ErrorCode ERROR_SERIAL_PORT_TIMEOUT = new ErrorCode(ERROR_SERIAL_PORT_TIMEOUT_CODE, "数据转接板通讯异常");
    public static final ErrorCode ERROR_SERIAL_PORT_COMM_BREAK = new ErrorCode(ERROR_SERIAL_PORT_COMM_BREAK_CODE, "单格控制板通讯异常");
    public static final ErrorCode ERROR_SERIAL_PORT_EXCEPTION = new ErrorCode(ERROR_SERIAL_PORT_EXCEPTION_CODE, "串口通讯故障");
    public static final ErrorCode ERROR_SERIAL_PORT_INIT = new ErrorCode(ERROR_SERIAL_PORT_INIT_CODE, "数据转接板离线");
    public static final ErrorCode ERROR_SERIAL_PORT_OFFLINE = new ErrorCode(ERROR_SERIAL_PORT_OFFLINE_CODE, "单格控制板离线");
    public static final ErrorCode ERROR_SERIAL_PORT_DESTROY = new ErrorCode(ERROR_SERIAL_PORT_DESTROY_CODE, "串口损坏");

    /**
     * Known codes ignore the message entirely. For example, 11004 with any message returns
     * ERROR_CELL_FULL. Code 42 with message "x" returns a new ErrorCode(-1, "x"), and code 42 with
     * a null message returns ERROR_UNKNOWN.
     */
    public static ErrorCode convertErrorCode(int code, String message) {
        switch (code) {
            case ERROR_SUCCESS_CODE:
                return ERROR_SUCCESS;
            case ERROR_SERVER_ERROR_CODE:
                return ERROR_SERVER_ERROR;
            case ERROR_SYSTEM_BUSY_CODE:
                return ERROR_SYSTEM_BUSY;
            case ERROR_DEVICE_INIT_CODE:
                return ERROR_DEVICE_INIT;
            // 外部返回码 -6、-5 映射为串口硬件错误
            case -6:
                return ERROR_SERIAL_PORT_TIMEOUT;
            case ERROR_LOCK_OPEN_CODE:
                return ERROR_LOCK_OPEN;
            case -5:
                return ERROR_SERIAL_PORT_INIT;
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
            // Also reached by -1 itself and by 1000 to 1006, which have no case. So
            // convertErrorCode(1001, "") gives ERROR_UNKNOWN, not ERROR_SERIAL_PORT_TIMEOUT.
            default:
                // The null test comes first so equals is never called on null; an empty message
                // counts as no message.
                if (message == null || message.equals("")) {
                    return ERROR_UNKNOWN;
                }
                // Creates a new instance on each call, unlike every other branch, so identity
                // comparison against the constants fails here.
                return new ErrorCode(ERROR_UNKNOWN_CODE, message);
        }
    }
}
