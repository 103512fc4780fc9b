/*
 * Holds the fixed hardware error codes 0 through 8 as shared HardwareErrorCode objects with
 * Chinese messages. Code 0 means success, while 1 through 8 name specific failures such as a wrong
 * port, a board timeout or a protocol version error.
 */
package net.zenretia.hardware.model;

import com.ralnovo.standard.hardware.model.HardwareErrorCode;

public class HardwareErrorConstant {
    public static final HardwareErrorCode ERROR_SUCCESS =
            new HardwareErrorCode(0, "执行成功");

    /**
     * The message tells users to pick communication ports 1 to 4; nothing in this class checks
     * that range.
     */
    public static final HardwareErrorCode ERROR_COM_PORT =
            new HardwareErrorCode(1, "硬件通讯接口选择错误，请使用1，2，3，4号通讯接口");

    public static final HardwareErrorCode ERROR_TIMEOUT =
            new HardwareErrorCode(2, "控制板连接超时，请检查控制板");

    public static final HardwareErrorCode ERROR_HARDWARE_BOARD =
            new HardwareErrorCode(3, "控制板未连接，请检查控制板");

    public static final HardwareErrorCode ERROR_COMMAND_EXECUTE =
            new HardwareErrorCode(4, "指令执行失败");

    public static final HardwareErrorCode ERROR_SERVICE_STARTED =
            new HardwareErrorCode(5, "请勿重新初始化硬件控制服务");

    public static final HardwareErrorCode ERROR_SERIAL_PORT =
            new HardwareErrorCode(6, "串口配置错误，请检查后再启动事务");

    public static final HardwareErrorCode ERROR_UN_INIT =
            new HardwareErrorCode(7, "服务初未初始化，请初始化后使用");

    public static final HardwareErrorCode ERROR_HARDWARE_VERSION =
            new HardwareErrorCode(8, "硬件控制协议版本错误");
}
