package com.dalvotec.lynn.sell.worker;

/**
 * The running flag and an interrupt together end the loop; the flag is not volatile.
 */
public final class WorkerThread extends Thread {
    private boolean running = false;

    private boolean shouldRun() {
        return running && !isInterrupted();
    }

    /**
     * A Thread can start only once, so calling this again throws IllegalThreadStateException.
     */
    private void startWorker() {
        running = true;
        start();
    }

    private void stopWorker() {
        running = false;
        interrupt();
    }

}
