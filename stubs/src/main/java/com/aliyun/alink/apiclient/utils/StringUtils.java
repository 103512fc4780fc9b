package com.aliyun.alink.apiclient.utils;

/**
 * Stand-in for Aliyun IoT API client's StringUtils: a null or empty text is empty.
 */
public class StringUtils {

    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }
}
