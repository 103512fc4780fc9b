package com.aliyun.alink.linksdk.tools;

/**
 * Stand-in for Aliyun IoT LinkKit's error: its message.
 */
public class AError {

    private String msg;

    public String getMsg() {
        return msg;
    }
}
