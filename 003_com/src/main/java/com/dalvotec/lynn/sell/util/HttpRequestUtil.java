/*
 * Sends HTTP GET and POST requests asynchronously through OkHttp and reports each outcome to an
 * HttpCallback. Each public method creates a new OkHttpClient, builds a Request and enqueues it. A
 * received response, whatever its status, goes through handleResponse to onSuccess, while an
 * IOException leads to onFailure2. The retry variants keep a counter in their Callback instance
 * and re-enqueue a clone of the failed call after a pause until the retries are spent, all on
 * OkHttp's worker threads.
 */
package com.dalvotec.lynn.sell.util;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequestUtil {

    private String tag = "OkHttpRequestUtil";

    /**
     * Eagerly created single instance, reached through getInstance because the constructor is
     * private.
     */
    private static final HttpRequestUtil instance = new HttpRequestUtil();
    /**
     * Counts retries after the first attempt: with the check retryCount < 5, a request runs at
     * most six times before onFailure2.
     */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * Media type for the JSON and raw-string bodies; the same value is also set as an explicit
     * content-type header.
     */
    private MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

    private HttpRequestUtil() {
    }

    public static HttpRequestUtil getInstance() {
        return instance;
    }

    /**
     * Single attempt with no retry; a network IOException goes straight to onFailure2.
     */
    public final void get(String url, final HttpCallback callback) {

        final Call call = buildGetRequest(url);

        FileLogger.deleteTbLog();
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null){
                    callback.onFailure2();
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response,callback);
            }
        });
    }

    /**
     * Like get, but retries network failures with a 5 s pause between attempts.
     */
    public final void getWithRetry(String url, final HttpCallback callback) {

        final Call call = buildGetRequest(url);

        FileLogger.deleteTbLog();
        call.enqueue(new Callback() {
            // Each request counts its own retries.
            private int retryCount;

            @Override
            public void onFailure(Call call, IOException e) {

                // Trace: failures with retryCount 0 to 4 bump it and retry, so the sixth failure
                // finds 5 and reports onFailure2 after about 25 s of waiting on the callback
                // thread.
                if (retryCount < MAX_RETRY_COUNT) {
                    retryCount++;
                    try {
                        Thread.sleep(5*1000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    // A Call runs only once, so a clone is enqueued; passing this keeps the same
                    // retryCount.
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
                handleResponse(response,callback);
                // Any HTTP response, including error status codes, counts as success.
                retryCount =0;
            }
        });
    }

    /**
     * Builds a plain GET on a fresh client; Request.Builder.url throws IllegalArgumentException
     * synchronously for a malformed URL, before anything is enqueued.
     */
    private static Call buildGetRequest(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();

        return client.newCall(request);
    }

    /**
     * Posts the map as a JSON object in one attempt without retry.
     */
    public final void postJson(String url, final Map parameter, final HttpCallback callback) {
        OkHttpClient client = new OkHttpClient();
        client.newCall(buildJsonRequest(url, parameter)).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null){
                    callback.onFailure2();
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response,callback);
            }
        });
    }

    /**
     * Turns the map into JSON text with JsonUtils.mapToJsonString and parses it back into a
     * JSONObject; if that throws JSONException, p stays null and the toString below throws
     * NullPointerException.
     */
    private Request buildJsonRequest(String url, Map parameter) {
        JSONObject p = null;
        try {
            p = new JSONObject(JsonUtils.mapToJsonString(parameter));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileLogger.deleteTbLog();
        new StringBuilder("getRequestPostJson: parameter.toString() = ").append(p.toString());
        FileLogger.deleteTbLog();
        RequestBody requestBody = RequestBody.create(mediaType, p.toString());
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
    }
    /**
     * Wraps an already serialized string as a JSON POST body without checking its content.
     */
    private Request buildStringRequest(String url, String string) {

        RequestBody requestBody = RequestBody.create(mediaType, string);
        return new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
    }


    /**
     * JSON POST retried on network failure with a 3 s pause; the request, and so its body, is
     * built once and reused by every clone.
     */
    public final void postJsonWithRetry(final String url, final Map parameter, final HttpCallback callback) {
        OkHttpClient client = new OkHttpClient();
        client.newCall(buildJsonRequest(url, parameter)).enqueue(new Callback() {
            // Each request counts its own retries.
            private int retryCount;

            @Override
            public void onFailure(Call call, IOException e) {

                if (retryCount < MAX_RETRY_COUNT) {
                    retryCount++;
                    try {
                        Thread.sleep(3*1000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    call.clone().enqueue(this);
                } else {
                    if (callback != null){
                        retryCount =0;
                        callback.onFailure2();
                    }
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response,callback);
                retryCount =0;
            }
        });
    }

    /**
     * Posts string verbatim with the JSON media type and retries network failures like
     * postJsonWithRetry, 3 s apart.
     */
    public final void postString(final String url, final String string, final HttpCallback callback) {
        OkHttpClient client = new OkHttpClient();
        new StringBuilder("url = ").append(url).append(" string = ").append(string);
        FileLogger.deleteTbLog();
        RequestBody requestBody = RequestBody.create(mediaType, string);
         Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
        client.newCall(request).enqueue(new Callback() {
            // Each request counts its own retries.
            private int retryCount;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retryCount < MAX_RETRY_COUNT) {
                    retryCount++;
                    try {
                        Thread.sleep(3*1000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    call.clone().enqueue(this);
                } else {
                    if (callback != null){
                        retryCount =0;
                        callback.onFailure2();
                    }
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response,callback);
                retryCount =0;
            }
        });
    }

    /**
     * Sends the map as a form-encoded POST, with FormBody supplying the content type and a new
     * FormCallback per call holding its own retry count; a null map throws NullPointerException at
     * toString.
     */
    public final void postForm(final String url, final Map parameter, final HttpCallback callback) {
        OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        FileLogger.deleteTbLog();
        new StringBuilder("_OkPostParamKeyValue map = ").append(parameter.toString());
        FileLogger.deleteTbLog();
        // Entries are read as String pairs; a non-String key or value throws ClassCastException
        // when passed to add.
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) parameter.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Call call = client.newCall(new Request.Builder()
                .url(url)
                .post(builder.build())
                .build());
        call.enqueue(new FormCallback(this,url,parameter,callback));
    }

    /**
     * Static and package-private so FormCallback can reuse it. The status code is not checked, so
     * a 404 or 500 body reaches onSuccess too; with a null callback or response nothing happens.
     */
    static void   handleResponse(Response response, final HttpCallback callback) {
        if (callback != null)
            if (response != null){
                String content = JsonUtils.readResponseBody(response);
                callback.onSuccess(content);
        }
    }


    /**
     * onSuccess receives the body text for any HTTP status; onFailure2 takes no argument and
     * follows a network failure, after retries in the methods that retry.
     */
    public interface HttpCallback {
        void onSuccess(String data);
        void onFailure2();
    }


}
