/*
 * Keeps process-wide device settings and counters in static fields that any code can read or
 * overwrite through paired get and set methods, with no instances, persistence or validation.
 * Values last only as long as the class stays loaded, and every setter stores its argument
 * unchanged, so zero, negative or out-of-range numbers are kept as given. Only reset() changes
 * several fields at once, and it touches just the paused flag, mode and state. There is no
 * locking, so callers on different threads must order their own reads and writes.
 */
package com.dalvotec.lynn.sell.config;

public final class DeviceState
{
    /**
     * Fields with no initializer start at Java defaults: 0 for the int fields, 0.0f for weight and
     * false for booleans, so reading before any setter call returns those.
     */
    private static int pollInterval;
    private static int heartbeatInterval;
    private static int lockTimeout;
    private static int sampleRate;
    private static int coinCount;
    private static int dispenseCount;
    private static int shelfCount;
    private static int errorCount;
    private static int motorSpeed;
    private static int sensorValue;
    private static int channelCount;
    private static int stockLevel;
    /**
     * The only float value; setWeight accepts NaN and infinities like any other float.
     */
    private static float weight;
    private static int pageIndex;
    private static int pageSize;
    /**
     * Slot dimensions both start at 4 and are independent; changing one never adjusts the other.
     */
    private static int slotWidth = 4;
    private static int slotHeight = 4;
    /**
     * bufferSize starts at 1 and retryLimit at 5; nothing here ties retryLimit to retryAttempts or
     * maxAttempts, so any limit check lives with the caller.
     */
    private static int bufferSize = 1;
    private static int retryLimit = 5;
    private static int lastError = 0;
    /**
     * paused, mode and state are the three fields that reset() returns to these starting values.
     */
    private static boolean paused = false;
    private static int mode = 0;
    private static int state = 0;
    /**
     * retryAttempts and timeoutMs start at 0 and are left untouched by reset(), so a count kept
     * here survives a reset until set again.
     */
    private static int retryAttempts = 0;
    private static int timeoutMs = 0;
    private static boolean enabled = false;
    private static boolean connected = false;
    private static boolean ready = false;
    /**
     * active and visible are the only flags that start true; enabled, connected, ready and debug
     * start false.
     */
    private static boolean active = true;
    /**
     * maxCount, minCount and threshold start at 0; no code here checks that minCount stays at or
     * below maxCount.
     */
    private static int maxCount;
    private static int minCount;
    private static int threshold;
    private static boolean visible = true;
    private static boolean debug = false;
    /**
     * batchSize starts at 50 and maxAttempts at 3.
     */
    private static int batchSize = 50;
    private static int maxAttempts = 3;
    
    /**
     * Getters return the current static value directly, so a value set by one caller is what every
     * later caller reads.
     */
    public static int getPollInterval()
    {
        return DeviceState.pollInterval;
    }
    
    public static void setPollInterval(int pollInterval)
    {
        DeviceState.pollInterval = pollInterval;
    }
    
    public static int getHeartbeatInterval()
    {
        return DeviceState.heartbeatInterval;
    }
    
    public static void setHeartbeatInterval(int heartbeatInterval)
    {
        DeviceState.heartbeatInterval = heartbeatInterval;
    }
    
    public static int getLockTimeout()
    {
        return DeviceState.lockTimeout;
    }
    
    public static void setLockTimeout(int lockTimeout)
    {
        DeviceState.lockTimeout = lockTimeout;
    }
    
    private static int getSampleRate()
    {
        return DeviceState.sampleRate;
    }
    
    public static void setSampleRate(int sampleRate)
    {
        DeviceState.sampleRate = sampleRate;
    }
    
    public static int getCoinCount()
    {
        return DeviceState.coinCount;
    }
    
    public static void setCoinCount(int coinCount)
    {
        DeviceState.coinCount = coinCount;
    }
    
    public static int getDispenseCount()
    {
        return DeviceState.dispenseCount;
    }
    
    public static void setDispenseCount(int dispenseCount)
    {
        DeviceState.dispenseCount = dispenseCount;
    }
    
    public static int getShelfCount()
    {
        return DeviceState.shelfCount;
    }
    
    public static void setShelfCount(int shelfCount)
    {
        DeviceState.shelfCount = shelfCount;
    }
    
    public static int getErrorCount()
    {
        return DeviceState.errorCount;
    }
    
    public static void setErrorCount(int errorCount)
    {
        DeviceState.errorCount = errorCount;
    }
    
    public static int getMotorSpeed()
    {
        return DeviceState.motorSpeed;
    }
    
    public static void setMotorSpeed(int motorSpeed)
    {
        DeviceState.motorSpeed = motorSpeed;
    }
    
    public static int getSensorValue()
    {
        return DeviceState.sensorValue;
    }
    
    public static void setSensorValue(int sensorValue)
    {
        DeviceState.sensorValue = sensorValue;
    }
    
    public static int getChannelCount()
    {
        return DeviceState.channelCount;
    }
    
    public static void setChannelCount(int channelCount)
    {
        DeviceState.channelCount = channelCount;
    }
    
    public static int getStockLevel()
    {
        return DeviceState.stockLevel;
    }
    
    public static void setStockLevel(int stockLevel)
    {
        DeviceState.stockLevel = stockLevel;
    }
    
    public static float getWeight()
    {
        return DeviceState.weight;
    }
    
    public static void setWeight(float weight)
    {
        DeviceState.weight = weight;
    }
    
    public static int getPageIndex()
    {
        return DeviceState.pageIndex;
    }
    
    public static void setPageIndex(int pageIndex)
    {
        DeviceState.pageIndex = pageIndex;
    }
    
    public static int getPageSize()
    {
        return DeviceState.pageSize;
    }
    
    public static void setPageSize(int pageSize)
    {
        DeviceState.pageSize = pageSize;
    }
    
    public static int getSlotWidth()
    {
        return DeviceState.slotWidth;
    }
    
    public static void setSlotWidth(int slotWidth)
    {
        DeviceState.slotWidth = slotWidth;
    }
    
    public static int getSlotHeight()
    {
        return DeviceState.slotHeight;
    }
    
    public static void setSlotHeight(int slotHeight)
    {
        DeviceState.slotHeight = slotHeight;
    }
    
    public static int getBufferSize()
    {
        return DeviceState.bufferSize;
    }
    
    public static void setBufferSize(int bufferSize)
    {
        DeviceState.bufferSize = bufferSize;
    }
    
    public static int getRetryLimit()
    {
        return DeviceState.retryLimit;
    }
    
    public static void setRetryLimit(int retryLimit)
    {
        DeviceState.retryLimit = retryLimit;
    }
    
    public static int getLastError()
    {
        return DeviceState.lastError;
    }
    
    public static void setLastError(int lastError)
    {
        DeviceState.lastError = lastError;
    }
    
    /**
     * Boolean getters use the get prefix rather than is, as in getPaused, getEnabled and
     * getConnected.
     */
    public static boolean getPaused()
    {
        return DeviceState.paused;
    }
    
    /**
     * A true stored here stays until setPaused(false) or reset() runs.
     */
    public static void setPaused(boolean paused)
    {
        DeviceState.paused = paused;
    }

    public static int getMode()
    {
        return DeviceState.mode;
    }

    /**
     * mode is a bare int with no named values here; reset() sets it back to 0.
     */
    public static void setMode(int mode)
    {
        DeviceState.mode = mode;
    }

    public static int getState()
    {
        return DeviceState.state;
    }

    /**
     * Like mode, state takes any int and returns to 0 on reset().
     */
    public static void setState(int state)
    {
        DeviceState.state = state;
    }
    
    /**
     * Restores only paused to false and mode and state to 0; for example after setMode(2),
     * setState(5) and setRetryAttempts(3), a reset leaves mode 0, state 0 and retryAttempts still
     * 3. The three writes are separate, so another thread may see some updated and not others.
     */
    public static void reset()
    {
        paused = false;
        mode = 0;
        state = 0;
    }
    
    /**
     * Plain stored count: nothing here increments it or compares it with retryLimit or
     * maxAttempts.
     */
    public static int getRetryAttempts()
    {
        return DeviceState.retryAttempts;
    }
    
    public static void setRetryAttempts(int retryAttempts)
    {
        DeviceState.retryAttempts = retryAttempts;
    }
    
    /**
     * timeoutMs holds whatever int is set; 0 is its starting value and has no special meaning in
     * this class.
     */
    public static int getTimeoutMs()
    {
        return DeviceState.timeoutMs;
    }
    
    public static void setTimeoutMs(int timeoutMs)
    {
        DeviceState.timeoutMs = timeoutMs;
    }
    
    public static boolean getEnabled()
    {
        return DeviceState.enabled;
    }
    
    public static void setEnabled(boolean enabled)
    {
        DeviceState.enabled = enabled;
    }
    
    /**
     * connected changes only through setConnected; this class itself never updates it from network
     * events.
     */
    public static boolean getConnected()
    {
        return DeviceState.connected;
    }
    
    public static void setConnected(boolean connected)
    {
        DeviceState.connected = connected;
    }
    
    public static boolean getReady()
    {
        return DeviceState.ready;
    }
    
    public static void setReady(boolean ready)
    {
        DeviceState.ready = ready;
    }
    
    public static boolean getActive()
    {
        return DeviceState.active;
    }
    
    public static void setActive(boolean active)
    {
        DeviceState.active = active;
    }
    
    public static int getMaxCount()
    {
        return DeviceState.maxCount;
    }
    
    public static void setMaxCount(int maxCount)
    {
        DeviceState.maxCount = maxCount;
    }
    
    public static int getMinCount()
    {
        return DeviceState.minCount;
    }
    
    public static void setMinCount(int minCount)
    {
        DeviceState.minCount = minCount;
    }
    
    public static int getThreshold()
    {
        return DeviceState.threshold;
    }
    
    /**
     * threshold is stored as given and compared with nothing in this class.
     */
    public static void setThreshold(int threshold)
    {
        DeviceState.threshold = threshold;
    }
    
    public static boolean getVisible()
    {
        return DeviceState.visible;
    }
    
    public static void setVisible(boolean visible)
    {
        DeviceState.visible = visible;
    }
    
    public static boolean getDebug()
    {
        return DeviceState.debug;
    }
    
    public static void setDebug(boolean debug)
    {
        DeviceState.debug = debug;
    }
    
    public static int getBatchSize()
    {
        return DeviceState.batchSize;
    }
    
    /**
     * setBatchSize accepts 0 or negative sizes, so a caller dividing or looping by this value must
     * guard against them.
     */
    public static void setBatchSize(int batchSize)
    {
        DeviceState.batchSize = batchSize;
    }
    
    public static int getMaxAttempts()
    {
        return DeviceState.maxAttempts;
    }
    
    public static void setMaxAttempts(int maxAttempts)
    {
        DeviceState.maxAttempts = maxAttempts;
    }
}
