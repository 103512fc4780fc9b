package com.ralnovo.alink.devicesdk.demo;

import android.annotation.SuppressLint;

/**
 * 文件读取
 */

@SuppressLint("Registered")
public class FileProvider extends androidx.core.content.FileProvider {

}
