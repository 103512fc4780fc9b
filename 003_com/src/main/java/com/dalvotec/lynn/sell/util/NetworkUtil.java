/*
 * Reports connectivity from the ConnectivityManager's active network info; a null info, when no
 * network is active, counts as not connected.
 */
package com.dalvotec.lynn.sell.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

    /**
     * Whether the active network is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
