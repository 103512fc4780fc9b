package com.aliyun.alink.linksdk.cmp.core.listener;

import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;

/**
 * Stand-in for Aliyun IoT LinkKit's downstream listener: onNotify gets the messages of the topics
 * for which shouldHandle is true.
 */
public interface IConnectNotifyListener {

    void onNotify(String connectId, String topic, AMessage aMessage);

    boolean shouldHandle(String connectId, String topic);

    void onConnectStateChange(String connectId, ConnectState connectState);
}
