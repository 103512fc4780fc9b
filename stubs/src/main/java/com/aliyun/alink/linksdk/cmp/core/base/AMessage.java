package com.aliyun.alink.linksdk.cmp.core.base;

/**
 * Stand-in for Aliyun IoT LinkKit's message: the payload (bytes, for a downstream message).
 */
public class AMessage {

    public Object data;
}
