package com.aliyun.alink.linkkit.api;

/**
 * Stand-in for Aliyun IoT LinkKit's connect listener. Only IDemoCallback extends it and nothing
 * calls its callbacks here, so it declares none.
 */
public interface ILinkKitConnectListener {
}
