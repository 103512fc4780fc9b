/*
 * Empty interface that inherits ILinkKitConnectListener's methods and declares none of its own.
 */
package com.ralnovo.alink.devicesdk.manager;

import com.aliyun.alink.linkkit.api.ILinkKitConnectListener;

public interface IDemoCallback extends ILinkKitConnectListener {

}
