/*
 * Callbacks for received hex data, parsed cabinet cell maps, the device id, and a cell's opening,
 * open success and open failure.
 */
package com.dalvotec.lynn.sell.listener;

import java.util.Map;

public interface OnReceiveDataListener {
    void onReceiveData(String hexData);

    void onParseCabinetData(int event, Map cellMap, int state);

    void onDeviceIDListener(String deviceId);

    void onOpenningCellListener(int rowNo, int cellNo);

    void onOpenCellSuccessListener(int rowNo, int cellNo, int channel);

    void onOpenCellFailListener(int rowNo, int cellNo, int code);
}
