package com.dalvotec.lynn.sell.watchdog;

import android.content.Context;

import com.dalvotec.lynn.sell.controller.WaveformController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 硬件看门狗控制器
 * 
 * <p>通过在后台线程向 /dev/tb_wdg 设备文件写入间隔值来控制看门狗。
 */
public final class Watchdog {

    /**
     * 单例实例
     */
    private static Watchdog instance = new Watchdog();

    /**
     * 当前写入看门狗的间隔值（0表示停止喂狗）
     */
    private int delayMs = 0;

    // 未使用的字段
    private String label;
    private int reservedC;
    private int reservedD;
    private int reservedE;
    private int reservedF;
    private int reservedG;

    /**
     * 获取看门狗实例（单例模式）
     * 
     * @return Watchdog 看门狗实例
     */
    private static Watchdog getInstance() {
        // All callers share this one eagerly created instance, so the cached delayMs reflects the
        // last value requested from any of them.
        return instance;
    }

    /**
     * 初始化控制器并以间隔值500启动看门狗
     * 
     * @param context Android上下文
     */
    private void start(Context context) {
        // The controller is initialised before the first write so that it is ready once the
        // watchdog starts expecting feeds.
        WaveformController.getInstance().init(context);
        setDelay(500);
    }

    /**
     * 售卖时喂狗（间隔值500）
     */
    private void startSale() {
        setDelay(500);
    }

    /**
     * 取货时喂狗（间隔值250）
     */
    private void startQuhuo() {
        setDelay(250);
    }

    /**
     * 套圈时喂狗（间隔值125）
     */
    private void startPut() {
        setDelay(125);
    }

    /**
     * 门打开关闭时喂狗（间隔值100）
     */
    private void startMenguan() {
        setDelay(100);
    }

    /**
     * 停止喂狗（写入0）
     */
    private void stopFeeding() {
        setDelay(0);
    }

    /**
     * 设置喂狗间隔，值有变化时在后台线程写入设备
     * 
     * @param delay 喂狗间隔值（0表示停止喂狗）
     */
    private void setDelay(int delay) {
        // A repeated value is skipped, so calling the same mode twice writes to the device only
        // once.
        if (delayMs == delay)
            return;

        // delayMs is updated before the thread runs, so a failed write is not retried by a later
        // call with the same value.
        delayMs = delay;
        // Each change starts its own thread, so two quick changes may reach the device out of
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeWatchdogValue(delay);
            }
        }).start();
    }

    /**
     * 设置控制器的启用状态
     * 
     * @param enabled true=启用，false=禁用
     */
    private static void setEnabledState(boolean enabled) {
        WaveformController controller = WaveformController.getInstance();
        if (controller != null) {
            controller.setEnabled(enabled);
        }
    }

    /**
     * 写入看门狗值到设备文件 /dev/tb_wdg
     * 
     * @param value 看门狗值
     * @return true=写入成功，false=设备文件不存在或写入失败
     */
    private static boolean writeWatchdogValue(int value) {
        File watchdogFile = new File("/dev/tb_wdg");
        // When the device file is absent the method returns false without throwing, which lets the
        // same code run on boards without the watchdog.
        if (!watchdogFile.exists()) {
            return false;
        }

        boolean success = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(watchdogFile);
            // The value is written as ASCII decimal text, for example 250 becomes the three bytes
            // "250", with no newline.
            outputStream.write(String.valueOf(value).getBytes());
            outputStream.flush();
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }
}
