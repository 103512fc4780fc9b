package net.zenretia.hardware.service;

import java.util.List;

/**
 * 串口Service接口类，用于定义串口基本操作、响应串口操作命令。
 */
public interface SerialPortService {

    /**
     * 停止串口Service
     */
    void stop();

    /**
     * 检查控制版
     */
    void checkHardware();

    /**
     * 读取单个门锁状态，返回请求数据，最终结果返回在回调函数中
     * 因为串口是异步的，无法保证同时多个请求时候是正确地获取到主控板返回，所以同时只能运行一个请求，其余请求事件需要加入队列等待
     */
    SerialPortRequestData readDoorStatus(int boardNo, int cellNo);

    /**
     * 读取所有门锁状态，返回请求数据，最终结果返回在回调函数中
     */
    SerialPortRequestData readAllDoorStatus(int boardNo, int startCellIndex, int length);

    /**
     * 打开、关闭灯控制
     */
    SerialPortRequestData controlLight(int boardNo, int cellNo, boolean isOpen);

    /**
     * 打开、关闭锁控制
     */
    SerialPortRequestData controlFrontDoor(int boardNo, int cellNo, boolean isOpen);

    /**
     * 打开、关闭指示灯控制
     */
    SerialPortRequestData controlIndicator(int boardNo, int cellNo, boolean isOpen);

    /**
     * 打开、关闭消毒灯控制
     */
    SerialPortRequestData controlDisinfectLight(int boardNo, int cellNo, boolean isOpen);

    /**
     * 打开、关闭加热程序控制
     */
    SerialPortRequestData controlHeating(int boardNo, int cellNo, boolean isOpen);

    /**
     * 解析串口返回数据格式
     */
    void parseReceivedData(SerialPortRequestData serialPortRequestData);

    /**
     * 获取当前存在控制板数量
     */
    List<Integer> getBoardNumberList();

    /**
     * 检查所需控制板是否存在
     */
    boolean checkBoardExist(int boardNo);
}
