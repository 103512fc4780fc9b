package net.zenretia.hardware.service;

import java.util.List;

import com.ralnovo.standard.hardware.model.ErrorCode;

/**
 * 串口接口数据回调接口，用于请求数据正确返回，以及请求超时回调
 */
public interface OnSerialPortReceiveDataListener {

    /**
     * 串口数据返回
     *
     * @param serialPortRequestData 请求数据以及响应数据
     */
    void onSerialPortReceiveData(SerialPortRequestData serialPortRequestData);

    /**
     * 串口请求发生错误
     */
    void onSerialPortError(SerialPortRequestData serialPortRequestData, ErrorCode errorCode);

    /**
     * 检查控制板完成
     */
    void onBoardChecked(List<Integer> boardNumberList);
}
