/*
 * Holds process-wide runtime values as static fields, each reached through a static getter and
 * setter, so no instance is ever created. Setters store what they are given without range checks,
 * and every reader sees the last value written. Most fields start at zero, false or 0.0f, but
 * several start at fixed defaults (4, 4, 1, 5, 50, 3 and 16, plus true for the network and sound
 * flags). resetCounters clears the send and fail counts and turns the debug flag off in a single
 * call.
 */
package com.dalvotec.lynn.sell.config;

public final class RuntimeSettings {

    /**
     * Like the other intervals below it starts at 0 and stays 0 until its setter runs, so a reader
     * that waits or schedules by this value before configuration gets zero.
     */
    private static int heartbeatInterval = 0;

    private static int reconnectInterval = 0;

    private static int uploadInterval = 0;

    private static int pollInterval = 0;

    private static int batchSize = 0;

    private static int maxRetries = 0;

    private static int timeoutMs = 0;

    /**
     * Starts at 0. A caller that sizes an allocation from it before setBufferSize runs gets an
     * empty size.
     */
    private static int bufferSize = 0;

    private static int queueLimit = 0;

    private static int threadCount = 0;

    private static int statusInterval = 0;

    private static int logLevel = 0;

    /**
     * Starts at 0.0f, so anything multiplied by this factor before setScaleFactor runs comes out
     * as zero.
     */
    private static float scaleFactor = 0.0f;

    private static int brightness = 0;

    private static int contrast = 0;

    /**
     * Starts at 4. Nothing here links it to columnCount or rowCount, so changing one leaves the
     * others as they were.
     */
    private static int pageSize = 0x4;

    /**
     * Starts at 4 and is independent of pageSize, even though both defaults happen to be equal.
     */
    private static int columnCount = 0x4;

    /**
     * Starts at 1, not 0, so a reader sees channel 1 until setSelectedChannel stores something
     * else.
     */
    private static int selectedChannel = 0x1;

    /**
     * Starts at 5. With columnCount at 4, the defaults describe a 5 by 4 grid until either setter
     * runs.
     */
    private static int rowCount = 0x5;

    private static int errorCode = 0;

    private static boolean debugEnabled = false;

    /**
     * Only setSentCount and resetCounters change this value. The class never increments it, so
     * counting is up to the callers.
     */
    private static int sentCount = 0;

    /**
     * Changed only by setFailCount and by resetCounters, which sets it back to 0 together with
     * sentCount.
     */
    private static int failCount = 0;

    private static int retryLimit = 0;

    /**
     * Kept as given. Nothing here compares a new value with the old one, so a smaller or repeated
     * number is stored like any other.
     */
    private static int lastSeq = 0;

    private static boolean autoRestart = false;

    /**
     * This flag and the one below start false, so isUploadPending and isReady report false until
     * their setters run.
     */
    private static boolean uploadPending = false;

    private static boolean ready = false;

    /**
     * One of only two booleans that start true, so isNetworkAvailable reports true before anything
     * has checked or set it.
     */
    private static boolean networkAvailable = true;

    private static int slotCount = 0;

    private static int slotWidth = 0;

    private static int slotHeight = 0;

    /**
     * Starts true, unlike lightEnabled just below, which starts false.
     */
    private static boolean soundEnabled = true;

    private static boolean lightEnabled = false;

    /**
     * 0x32 is 50. This is the value getThreshold returns until setThreshold runs.
     */
    private static int threshold = 0x32;

    /**
     * 0x3 is 3, the value getAttempts returns until setAttempts stores another.
     */
    private static int attempts = 0x3;

    /**
     * 0x10 is 16. It stays 16 until setMaxConnections runs, and the setter accepts any int,
     * including 0 or a negative number.
     */
    private static int maxConnections = 0x10;

    public static int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public static void setHeartbeatInterval(int heartbeatInterval) {
        RuntimeSettings.heartbeatInterval = heartbeatInterval;
    }

    public static int getReconnectInterval() {
        return reconnectInterval;
    }

    public static void setReconnectInterval(int reconnectInterval) {
        RuntimeSettings.reconnectInterval = reconnectInterval;
    }

    public static int getUploadInterval() {
        return uploadInterval;
    }

    public static void setUploadInterval(int uploadInterval) {
        RuntimeSettings.uploadInterval = uploadInterval;
    }

    /**
     * This getter is private, so code outside the class can store a poll interval but cannot read
     * it back through this class.
     */
    private static int getPollInterval() {
        return pollInterval;
    }

    public static void setPollInterval(int pollInterval) {
        RuntimeSettings.pollInterval = pollInterval;
    }

    public static int getBatchSize() {
        return batchSize;
    }

    public static void setBatchSize(int batchSize) {
        RuntimeSettings.batchSize = batchSize;
    }

    public static int getMaxRetries() {
        return maxRetries;
    }

    public static void setMaxRetries(int maxRetries) {
        RuntimeSettings.maxRetries = maxRetries;
    }

    public static int getTimeoutMs() {
        return timeoutMs;
    }

    public static void setTimeoutMs(int timeoutMs) {
        RuntimeSettings.timeoutMs = timeoutMs;
    }

    public static int getBufferSize() {
        return bufferSize;
    }

    public static void setBufferSize(int bufferSize) {
        RuntimeSettings.bufferSize = bufferSize;
    }

    public static int getQueueLimit() {
        return queueLimit;
    }

    public static void setQueueLimit(int queueLimit) {
        RuntimeSettings.queueLimit = queueLimit;
    }

    public static int getThreadCount() {
        return threadCount;
    }

    public static void setThreadCount(int threadCount) {
        RuntimeSettings.threadCount = threadCount;
    }

    public static int getStatusInterval() {
        return statusInterval;
    }

    public static void setStatusInterval(int statusInterval) {
        RuntimeSettings.statusInterval = statusInterval;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int logLevel) {
        RuntimeSettings.logLevel = logLevel;
    }

    public static float getScaleFactor() {
        return scaleFactor;
    }

    public static void setScaleFactor(float scaleFactor) {
        RuntimeSettings.scaleFactor = scaleFactor;
    }

    public static int getBrightness() {
        return brightness;
    }

    public static void setBrightness(int brightness) {
        RuntimeSettings.brightness = brightness;
    }

    public static int getContrast() {
        return contrast;
    }

    public static void setContrast(int contrast) {
        RuntimeSettings.contrast = contrast;
    }

    public static int getPageSize() {
        return pageSize;
    }

    public static void setPageSize(int pageSize) {
        RuntimeSettings.pageSize = pageSize;
    }

    public static int getColumnCount() {
        return columnCount;
    }

    public static void setColumnCount(int columnCount) {
        RuntimeSettings.columnCount = columnCount;
    }

    public static int getSelectedChannel() {
        return selectedChannel;
    }

    public static void setSelectedChannel(int selectedChannel) {
        RuntimeSettings.selectedChannel = selectedChannel;
    }

    public static int getRowCount() {
        return rowCount;
    }

    public static void setRowCount(int rowCount) {
        RuntimeSettings.rowCount = rowCount;
    }

    public static int getErrorCode() {
        return errorCode;
    }

    public static void setErrorCode(int errorCode) {
        RuntimeSettings.errorCode = errorCode;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        RuntimeSettings.debugEnabled = debugEnabled;
    }

    public static int getSentCount() {
        return sentCount;
    }

    public static void setSentCount(int sentCount) {
        RuntimeSettings.sentCount = sentCount;
    }

    public static int getFailCount() {
        return failCount;
    }

    public static void setFailCount(int failCount) {
        RuntimeSettings.failCount = failCount;
    }

    /**
     * This setter sits apart from its getter, getRetryLimit, which comes after resetCounters.
     * resetCounters does not touch this value.
     */
    public static void setRetryLimit(int retryLimit) {
        RuntimeSettings.retryLimit = retryLimit;
    }

    /**
     * 重置命令发送计数
     */
    public static void resetCounters() {
        // Besides zeroing the two counters, the reset also turns debugging off. A caller that
        // wants debugging to stay on must call setDebugEnabled(true) again after it.
        debugEnabled = false;
        sentCount = 0;
        failCount = 0;
    }

    public static int getRetryLimit() {
        return retryLimit;
    }

    /**
     * The setters for slot count, width and height come before their getters, which are grouped
     * near the end of the class.
     */
    public static void setSlotCount(int slotCount) {
        RuntimeSettings.slotCount = slotCount;
    }

    public static int getLastSeq() {
        return lastSeq;
    }

    public static void setLastSeq(int lastSeq) {
        RuntimeSettings.lastSeq = lastSeq;
    }

    public static void setSlotWidth(int slotWidth) {
        RuntimeSettings.slotWidth = slotWidth;
    }

    public static boolean isAutoRestart() {
        return autoRestart;
    }

    public static void setAutoRestart(boolean autoRestart) {
        RuntimeSettings.autoRestart = autoRestart;
    }

    public static void setSlotHeight(int slotHeight) {
        RuntimeSettings.slotHeight = slotHeight;
    }

    public static boolean isUploadPending() {
        return uploadPending;
    }

    public static void setUploadPending(boolean uploadPending) {
        RuntimeSettings.uploadPending = uploadPending;
    }

    /**
     * Replaces the default of 50. No lower or upper bound is checked.
     */
    public static void setThreshold(int threshold) {
        RuntimeSettings.threshold = threshold;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean ready) {
        RuntimeSettings.ready = ready;
    }

    public static void setAttempts(int attempts) {
        RuntimeSettings.attempts = attempts;
    }

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public static void setNetworkAvailable(boolean networkAvailable) {
        RuntimeSettings.networkAvailable = networkAvailable;
    }

    /**
     * Replaces the default of 16. getMaxConnections returns whatever was stored here last.
     */
    public static void setMaxConnections(int maxConnections) {
        RuntimeSettings.maxConnections = maxConnections;
    }

    public static int getSlotCount() {
        return slotCount;
    }

    public static int getSlotWidth() {
        return slotWidth;
    }

    public static int getSlotHeight() {
        return slotHeight;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean soundEnabled) {
        RuntimeSettings.soundEnabled = soundEnabled;
    }

    public static boolean isLightEnabled() {
        return lightEnabled;
    }

    public static void setLightEnabled(boolean lightEnabled) {
        RuntimeSettings.lightEnabled = lightEnabled;
    }

    public static int getThreshold() {
        return threshold;
    }

    public static int getAttempts() {
        return attempts;
    }

    public static int getMaxConnections() {
        return maxConnections;
    }

}
