/*
 * POST result callback whose onFailure2 from HttpCallback simply calls onError.
 */
package com.dalvotec.lynn.sell.util;

public interface PostListener extends HttpRequestUtil.HttpCallback {
    void onSuccess(String result);

    void onError();

    @Override
    default void onFailure2() {
        onError();
    }
}
