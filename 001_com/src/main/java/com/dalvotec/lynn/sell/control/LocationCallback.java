/*
 * Parses a location reply and forwards longitude, latitude and "loc_addr" to the controller's
 * callback. Failures and incomplete replies are dropped.
 */
package com.dalvotec.lynn.sell.control;

import com.dalvotec.lynn.sell.util.JsonUtils;
import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.PostListener;

import org.json.JSONObject;

final class LocationCallback implements PostListener {
    private VendingController owner;

    LocationCallback(VendingController owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(String result) {
        FileLogger.deleteTbLog();
        JSONObject reader = JsonUtils.parseJson(result);
        if (reader != null) {
            float longitude = JsonUtils.getFloat(reader, "longitude");
            float latitude = JsonUtils.getFloat(reader, "latitude");
            String address = JsonUtils.getString(reader, "loc_addr");
            // Only a positive longitude with a non-empty address is accepted. Latitude is not
            // checked, and a longitude of 0 or below is discarded.
            if (longitude > 0.0F && !VendingController.isEmpty(address)) {
                if (this.owner.callback != null) {
                    this.owner.callback.onReading(longitude, latitude, address);
                }
            }
        }

    }

    @Override
    public final void onError() {
    }
}
