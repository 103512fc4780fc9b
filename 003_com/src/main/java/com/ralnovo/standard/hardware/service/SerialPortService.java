package com.ralnovo.standard.hardware.service;

import com.ralnovo.standard.hardware.model.SerialPortRequestData;

import java.util.List;

/**
 * 串口定时查询、格口开关门、开灯的指令记录
 */
public interface SerialPortService {
    /**
     * 检测硬件连接状态
     */
    void checkHardware();

    /**
     * 向串口发送读取门状态指令
     *
     * @param boardNum 控制板编号，控制板地址
     * @param switchNo 格口编号
     * @return 返回串口请求对象
     */
    SerialPortRequestData readDoorStatus(int boardNum, int switchNo);

    /**
     * 发送查询多个格口门状态指令
     *
     * @param boardNum 控制板编号
     * @param offset   起始格口
     * @param count    格口的个数
     * @return 返回串口请求对象
     */
    SerialPortRequestData readAllDoorStatus(int boardNum, int offset, int count);

    /**
     * 控制格口灯，一般仅用于控制隔口灯的打开与关闭
     *
     * @param boardNum 控制板编号
     * @param cellNo  格口编号
     * @param isOpen   打开灯开为true，反之，关闭灯为false
     * @return 返回串口请求对象
     */
    SerialPortRequestData controlLight(int boardNum, int cellNo, boolean isOpen);

    /**
     * 控制前门开关
     *
     * @param boardNum 控制板编号
     * @param offset   格口编号
     * @param isOpen   开门为true，反之，关门为false
     * @return 返回串口请求对象
     */
    SerialPortRequestData controlFrontDoor(int boardNum, int offset, boolean isOpen);

    /**
     * 控制指示灯
     *
     * @param boardNum 控制板编号
     * @param offset  格口编号
     * @param isOpen   打开灯开为true，反之，关闭灯为false
     * @return 返回串口请求对象
     */
    SerialPortRequestData controlIndicator(int boardNum, int offset, boolean isOpen);

    /**
     * 控制消毒灯
     *
     * @param boardNum 控制板编号
     * @param offset   格口编号
     * @param isOpen   打开灯开为true，反之，关闭灯为false
     * @return 返回串口请求对象
     */
    SerialPortRequestData controlDisinfectLight(int boardNum, int offset, boolean isOpen);

    /**
     * 控制加热/停止加热指令
     *
     * @param boardNum 控制板编号
     * @param offset   格口编号
     * @param isOpen   加热为true，反之，停止加热为false
     * @return 返回串口请求对象
     */
    SerialPortRequestData controlHeating(int boardNum, int offset, boolean isOpen);

    /**
     * 当收到串口数据时，对数据进行解析
     *
     * @param serialPortRequestData 串口请求类
     */
    void parseReceivedData(SerialPortRequestData serialPortRequestData);

    /**
     * 结束串口通信
     */
    void stop();

    /**
     * 获取串口管理器检测到的设备
     *
     * @return 串口管理器检测到的设备
     */
    List<Integer> getBoardNumberList();

    /**
     * 判断串口板是否上线
     *
     * @param boardNo 串口板id
     * @return true 上线，false 不在线
     */
    boolean checkBoardExist(int boardNo);
}
