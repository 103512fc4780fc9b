/*
 * Post callback for a JSON upload that keeps the target URL and, on success, calls
 * FileLogger.deleteTbLog; an error leaves everything untouched.
 */
package com.dalvotec.lynn.sell.control;

import com.dalvotec.lynn.sell.util.FileLogger;
import com.dalvotec.lynn.sell.util.PostListener;

final class UploadJsonCallback implements PostListener
{
    private VendingController controller;
    private final String url;
    
    UploadJsonCallback(VendingController controller, String url)
    {
        this.controller = controller;
        this.url = url;
    }

    @Override
    public final void onError()
    {
    }
    
    @Override
    public final void onSuccess(String result)
    {
        new StringBuilder("url = ").append(this.url).append("  uploadPostJson onReqSucceed result = ").append(result);
        // Deletion happens only here in onSuccess, never in onError.
        FileLogger.deleteTbLog();
    }
}
