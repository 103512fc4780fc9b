/*
 * Callbacks for cabinet status maps, per-cell open success or failure with a channel or code, and
 * the device id.
 */
package com.dalvotec.lynn.sell.listener;

import java.util.Map;

public interface OnAywCabinetListener {
    void onCabinetStatusCallback(int event, Map msgMap, Map allMap, int event2, int code);

    void onCellOpenSuccessCallback(int rowNo, int cellNo, int channel);

    void onCellOpenFailCallback(int rowNo, int cellNo, int code);

    void onDeviceIdListener(String deviceId);
}
