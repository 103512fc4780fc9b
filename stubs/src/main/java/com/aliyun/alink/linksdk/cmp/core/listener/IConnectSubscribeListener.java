package com.aliyun.alink.linksdk.cmp.core.listener;

import com.aliyun.alink.linksdk.tools.AError;

/**
 * Stand-in for Aliyun IoT LinkKit's subscription outcome listener.
 */
public interface IConnectSubscribeListener {

    void onSuccess();

    void onFailure(AError aError);
}
