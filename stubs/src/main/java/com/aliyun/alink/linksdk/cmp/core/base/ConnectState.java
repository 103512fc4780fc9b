package com.aliyun.alink.linksdk.cmp.core.base;

/**
 * Stand-in for Aliyun IoT LinkKit's connection states.
 */
public enum ConnectState {
    CONNECTED, DISCONNECTED, CONNECTING, CONNECTFAIL
}
