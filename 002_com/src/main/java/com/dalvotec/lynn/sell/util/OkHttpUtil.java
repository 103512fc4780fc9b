/*
 * Sends GET, JSON, raw-string and form POST requests asynchronously through OkHttp and reports
 * back through ResponseCallback. Each request method builds a fresh OkHttpClient, enqueues the
 * call and maps OkHttp's two outcomes onto the callback: any received response, whatever its
 * status code, goes through handleResponse to onSuccess with the body text from
 * JsonUtils.readBody, while a transport failure goes to onFailure2. get and postJson fail at once;
 * getWithRetry, postJsonWithRetry, postString and postForm re-enqueue a clone of the failed call
 * after a pause on OkHttp's callback thread before giving up. The class is a singleton reached
 * through getInstance, and its fields are not changed after construction.
 */
package com.dalvotec.lynn.sell.util;

import java.io.IOException;
import java.util.Map;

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

/**
 * OkHttp帮助类
 */
public final class OkHttpUtil {
    private String TAG = "OkHttpRequestUtil";
    private static final OkHttpUtil instance = new OkHttpUtil();
    /**
     * Each retrying request counts its own retries in its callback, up to five.
     */
    private static final int MaxReconnect = 5; // post,get最大重试连接次数
    /**
     * Body media type for both the JSON and raw-string POST builders.
     */
    private MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    private OkHttpUtil() {
    }

    /**
     * All callers share this one instance; no per-request state is kept on it.
     */
    public static OkHttpUtil getInstance() {
        return instance;
    }

    /**
     * 回调函数
     */
    public interface ResponseCallback {
        /**
         * 请求成功后的回调
         */
        void onSuccess(String msg);

        /**
         * 请求失败后的回调
         */
        void onFailure2();
    }

    ///////////////////////////////////////////// get

    /**
     * 不重试连接.
     */
    public final void get(String url, final ResponseCallback callback) {
        Call call = buildGetCall(url);
        // Logged before the request is queued; the log call is a no-op unless LogUtil's switch is
        // on.
        LogUtil.logToFile(TAG, "_OkGet str_url = " + url);
        //加入等待队列，发送异步请求
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // With a null callback a failure is silently dropped.
                if (callback != null) {
                    callback.onFailure2();
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP response, including 404 or 500, counts as success here.
                handleResponse(response, callback);
            }
        });

    }

    /**
     * 重试连接.
     */
    public final void getWithRetry(final String url, final ResponseCallback callback) {

        // Builds the call once; retries reuse its Request through clone.
        Call call = buildGetCall(url);


        LogUtil.logToFile(TAG, "_OkHttpGetReCon str_url = " + url);
        call.enqueue(new Callback() {
            // Each request counts its own retries.
            private int reConnetCount;

            @Override
            public void onFailure(Call call, final IOException e) {


                // The first attempt plus up to 5 retries makes at most 6 requests with 5 s pauses,
                // so a dead host reports onFailure2 after about 25 s of sleeping plus the request
                // timeouts.
                if (reConnetCount < MaxReconnect) {
                    reConnetCount++;
                    try {
                        // The sleep blocks the OkHttp thread that delivered the failure, not the
                        // caller's thread.
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // A Call runs only once, so a clone is enqueued with this same callback
                    // object, which carries reConnetCount across retries.
                    call.clone().enqueue(this);
                } else {

                    // After the sixth failed attempt the caller hears onFailure2 once.
                    if (callback != null) {
                        reConnetCount = 0;
                        callback.onFailure2();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response, callback);
                reConnetCount = 0;
            }
        });

    }

    private static Call buildGetCall(String url) {
        // A new OkHttpClient per request means each request gets its own connection pool and
        // dispatcher.
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        //创建Call对象
        return client.newCall(request);
    }

    /////////////////////////////////////////////// json
    public final void postJson(String url, Map parameter, final ResponseCallback callback) {

        final OkHttpClient client = new OkHttpClient();
        Request request = buildJsonRequest(url, parameter);

        //创建Call对象，加入等待队列,发送异步请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (callback != null) {
                    callback.onFailure2();

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response, callback);
            }
        });


    }

    private Request buildJsonRequest(String url, Map parameter) {

        //Map --> String
        JSONObject jsonobject = null;
        try {
            // The Map is serialized by JsonUtils and reparsed, so the body is that JSON text
            // re-emitted by JSONObject.
            jsonobject = new JSONObject(JsonUtils.toJsonString(parameter));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.logToFile(TAG, "getRequestPostJson: url = " + url);
        // Parameters are logged in full through logToFile, which writes only while LogUtil's
        // switch is on.
        LogUtil.logToFile(TAG, "getRequestPostJson: parameter.toString() = " + jsonobject.toString());

        //创建请求的参数body
        RequestBody body = RequestBody.create(jsonMediaType, jsonobject.toString());
        //创建请求
        return new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
    }

    private Request buildStringRequest(String url, String postString) {

        //创建请求的参数body
        RequestBody body = RequestBody.create(jsonMediaType, postString);
        //创建请求
        return new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();
    }

    /**
     * 重连机制
     */
    public final void postJsonWithRetry(final String url, final Map parameter, final ResponseCallback callback) {
        // Same flow as getWithRetry but waits 3 s between attempts: at most 6 requests and 15 s of
        // sleeping before onFailure2.
        final OkHttpClient client = new OkHttpClient();
        Request request = buildJsonRequest(url, parameter);

        //创建Call对象，加入等待队列,发送异步请求
        client.newCall(request).enqueue(new Callback() {
            // Each request counts its own retries.
            private int reConnetCount;

            @Override
            public void onFailure(Call call, IOException e) {

                if (reConnetCount < MaxReconnect) {
                    reConnetCount++;
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    call.clone().enqueue(this);

                } else {

                    if (callback != null) {
                        reConnetCount = 0;
                        callback.onFailure2();

                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response, callback);
                reConnetCount = 0;
            }
        });
    }

    //////////////////////////////////////////// string

    public final void postString(final String url, final String string, final ResponseCallback callback) {

        final OkHttpClient client = new OkHttpClient();

        // The URL and the full body text both go to the log.
        LogUtil.logToFile(TAG, "url = " + url + " string = " + string);
        Request request = buildStringRequest(url, string);
        //创建Call对象，加入等待队列,发送异步请求
        client.newCall(request).enqueue(new Callback() {
            // Each request counts its own retries.
            private int reConnetCount;

            @Override
            public void onFailure(Call call, IOException e) {

                // Retries and pauses exactly as postJsonWithRetry.
                if (reConnetCount < MaxReconnect) {
                    reConnetCount++;
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // The clone keeps the same request body, so the identical string is posted
                    // again.
                    call.clone().enqueue(this);

                } else {

                    if (callback != null) {
                        reConnetCount = 0;
                        callback.onFailure2();

                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response, callback);
                reConnetCount = 0;
            }
        });
    }

    /////////////////////////////////////////表单提交

    public final void postForm(final String url, final Map params, final ResponseCallback callback) {

        final OkHttpClient client = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();


        LogUtil.logToFile(TAG, "_OkPostParamKeyValue url = " + url);
        // params.toString() runs before the body is built, so params must be non-null.
        LogUtil.logToFile(TAG, "_OkPostParamKeyValue map = " + params.toString());

        // The raw Map is cast to String keys and values; each entry becomes one url-encoded form
        // field, in the map's iteration order.
        for (Map.Entry<String, String> entry : ((Map<String, String>) (params)).entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }

        // No explicit content-type header: FormBody supplies application/x-www-form-urlencoded.
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();
        //创建Call对象，加入等待队列,发送异步请求

        client.newCall(request).enqueue(new Callback() {
            // Each request counts its own retries.
            private int reConnetCount;

            @Override
            public void onFailure(Call call, IOException e) {

                // Same 3 s, five-retry scheme as the other POST methods.
                if (reConnetCount < MaxReconnect) {
                    reConnetCount++;
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    call.clone().enqueue(this);

                } else {

                    if (callback != null) {
                        reConnetCount = 0;
                        callback.onFailure2();

                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response, callback);
                reConnetCount = 0;
            }
        });
    }

    //////////////////////////////////////////Util
    private static void handleResponse(Response response, ResponseCallback callback) {

        // With a null callback nothing is read or reported; otherwise onSuccess also receives
        // error pages, since OkHttp calls onResponse for every HTTP status.
        if (callback != null && response != null) {
            callback.onSuccess(JsonUtils.readBody(response));
        }
    }
}
