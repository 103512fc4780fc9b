/*
 * Retries a failed form POST by re-enqueueing a clone of the call after a 3 s pause, up to five
 * times, and hands any response received to HttpRequestUtil.handleResponse.
 */
package com.dalvotec.lynn.sell.util;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Retry handler for postForm; each request counts its own retries.
 */
final class FormCallback implements  Callback {
    private HttpRequestUtil util;
    private final HttpRequestUtil.HttpCallback callback;
    private final Map params;
    private final String url;
    private int retryCount;

    FormCallback(HttpRequestUtil ui,String url,Map params, HttpRequestUtil.HttpCallback callback) {
        this.util = ui;
        this.url =url;
        this.params = params;
        this.callback = callback;
    }
    @Override
    public void onFailure(Call call, IOException e) {

        // The count lives on this instance across clones, so six attempts run in total before
        // onFailure2; the sleep holds the OkHttp callback thread for the wait.
        if (retryCount < 5) {
            retryCount++;
            try {
                Thread.sleep(3*1000);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            // An OkHttp Call can run only once, hence the clone; passing this keeps the same retry
            // count.
            call.clone().enqueue(this);
        } else {
            if (callback != null){
                retryCount = 0;
                callback.onFailure2();
            }
        }

    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        util.handleResponse(response,callback);
        retryCount =0;
    }
}
