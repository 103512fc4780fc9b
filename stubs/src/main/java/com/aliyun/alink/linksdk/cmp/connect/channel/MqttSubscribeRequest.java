package com.aliyun.alink.linksdk.cmp.connect.channel;

/**
 * Stand-in for Aliyun IoT LinkKit's subscribe request: the topic, and subscribe or unsubscribe.
 */
public class MqttSubscribeRequest {

    public String topic;

    public boolean isSubscribe;
}
