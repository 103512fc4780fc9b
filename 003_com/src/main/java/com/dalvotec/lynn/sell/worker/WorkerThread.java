/*
 * Thread subclass whose isRunning is true only while its running flag is set and the thread has
 * not been interrupted. Stopping clears the flag and also interrupts the thread.
 */
package com.dalvotec.lynn.sell.worker;

public class WorkerThread extends Thread {

    private boolean running = false;

    /**
     * 线程是否正在运行
     *
     * @return 正在运行:true, 未运行false
     */
    public final boolean isRunning() {
        if (this.running == false || this.isInterrupted()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 启动线程
     */
    private void startWorker() {
        this.running = true;
        this.start();
    }

    /**
     * 停止线程
     */
    private void stopWorker() {
        this.running = false;
        this.interrupt();
    }


}
