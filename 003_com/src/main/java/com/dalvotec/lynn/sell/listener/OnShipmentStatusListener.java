package com.dalvotec.lynn.sell.listener;

/**
 * 出货状态监听器
 * 货道出货状态变化回调
 */
public interface OnShipmentStatusListener {

    /**
     * 货道数据详细回调
     */
    void onReceiveData(String msg);

    /**
     * 获取到设备ID
     */
    void onDeviceIdListener(String deviceId);

    /**
     * 接收到商品回调
     */
    void onReceiveCommodityListener(int boardAddr, int lane, int result);

    /**
     * 出货中的回调
     */
    void onShipmeningListener(int boardAddr, int lane);

    /**
     * 出货失败的回调
     */
    void onShipmentFailListener(int boardAddr, int lane, int reason);

    /**
     * 运输中回调
     */
    void onTransferingListener(int cabinetIndex, String orderId);

    /**
     * 到达出货口回调
     */
    void onArrivalShipmentPortListener(int cabinetIndex, String orderId);

    /**
     * 商品已被取走回调
     */
    void onCommodityTakedListener(int cabinetIndex, String orderId);

    /**
     * 商品取货超时回调
     */
    void onCommodityTakeTimeoutListener(int cabinetIndex, String orderId);

    /**
     * 升降机故障回调
     */
    void onLiftingErrorListener(int errorCode, int cabinetIndex);

    /**
     * 机器锁定状态回调
     */
    void onLockStatusListener(boolean isLock);
}
