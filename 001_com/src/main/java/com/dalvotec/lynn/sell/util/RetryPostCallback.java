package com.dalvotec.lynn.sell.util;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retries a failed form POST up to five times, sleeping three seconds between attempts; each
 * post counts its own attempts.
 */
final class RetryPostCallback implements Callback {
    private HttpRequestUtil owner;
    private final PostListener callback;
    private final String url;
    private final Map params;
    private int retryCount;

    RetryPostCallback(HttpRequestUtil owner, String url, Map params, PostListener callback) {
        this.owner = owner;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public final void onFailure(Call call, IOException e) {
        if (this.retryCount < 5) {
            ++this.retryCount;

            try {
                // Sleeps on OkHttp's callback thread, so that dispatcher thread is held for the
                // full delay.
                Thread.sleep(3000L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            // Post the same form parameters again with a fresh retry callback
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder builder = new FormBody.Builder();
            FileLogger.deleteTbLog();
            new StringBuilder("_OkPostParamKeyValue map = ").append(this.params.toString());
            FileLogger.deleteTbLog();
            // Every key and value must be a String; any other type throws ClassCastException here.
            for (Map.Entry entry : (Set<Map.Entry>) this.params.entrySet()) {
                builder.add((String) entry.getKey(), (String) entry.getValue());
            }
            // Each retry chains a new callback over the same url and params, which carries this
            // post's count on.
            RetryPostCallback next = new RetryPostCallback(this.owner, this.url, this.params, this.callback);
            next.retryCount = this.retryCount;
            client.newCall(new Request.Builder().url(this.url).post(builder.build()).build())
                    .enqueue(next);
        } else {
            if (this.callback != null) {
                this.retryCount = 0;
                this.callback.onError();
            }

        }
    }

    public final void onResponse(Call call, Response response) {
        this.owner.handleResponse(response, this.callback);
        this.retryCount = 0;
    }
}
