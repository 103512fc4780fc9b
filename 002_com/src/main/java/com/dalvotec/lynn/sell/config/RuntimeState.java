/*
 * Holds process-wide runtime state in static fields: door, light, heating and disinfect statuses,
 * a sell state, timing and retry settings, sensor readings, counters, and connection flags. Some
 * fields have public accessors and many have only private ones, so private-only fields can change
 * only from inside this class. Values start at Java defaults or at the listed initial numbers.
 * They return to those values only when the process restarts, except for the three fields that
 * resetCounters clears.
 */
package com.dalvotec.lynn.sell.config;

public final class RuntimeState {
    /**
     * The four status fields have no initializer, so they start at 0.
     */
    private static int doorStatus;
    private static int lightStatus;
    private static int heatingStatus;
    private static int disinfectStatus;

    /**
     * These timing, error and sample fields also default to 0, and every one of their accessors is
     * private.
     */
    private static int sellState;
    private static int pollInterval;
    private static int retryCount;
    private static int errorCode;
    private static int cooldownSeconds;
    private static int timeoutSeconds;
    private static int pulseCount;
    private static int lastCode;
    /**
     * temperature is the only float field, and it can be read and written from outside; humidity,
     * by contrast, is an int with private accessors.
     */
    private static float temperature;
    private static int humidity;
    private static int lastSampleId;
    /**
     * These four limits start at non-zero values and have public setters, so any caller can change
     * them for the whole process.
     */
    private static int maxRetries = 4;
    private static int maxSlots = 4;
    private static int defaultMode = 1;
    private static int maxAttempts = 5;
    private static int state = 0;

    /**
     * busy, resultCode and counterW are the fields that resetCounters puts back to their initial
     * values.
     */
    private static boolean busy = false;
    private static int resultCode = 0;
    private static int counterW = 0;
    private static int counterX = 0;
    private static int counterY = 0;
    private static boolean enabled = false;
    private static boolean paused = false;
    private static boolean connected = false;
    /**
     * online starts true while connected starts false, so before any setter runs the state reads
     * as online but not connected.
     */
    private static boolean online = true;
    /**
     * batchSize and maxRetryTimes are public to read and write, with initial values of 50 and 3.
     */
    private static int batchSize = 50;
    private static int maxRetryTimes = 3;
    private static int checksum;

    private static int getDoorStatus(){
        return doorStatus;
    }

    private static void setDoorStatus(int var){
        doorStatus = var;
    }

    private static int getLightStatus(){
        return lightStatus;
    }

    private static void setLightStatus(int var){
        lightStatus = var;
    }

    private static int getHeatingStatus(){
        return heatingStatus;
    }

    private static void setHeatingStatus(int var){
        heatingStatus = var;
    }

    private static int getDisinfectStatus(){
        return disinfectStatus;
    }

    private static void setDisinfectStatus(int var){
        disinfectStatus = var;
    }

    /**
     * sellState can be read from outside but set only from inside this class.
     */
    public static int getSellState(){
        return sellState;
    }

    private static void setSellState(int var){
        sellState = var;
    }

    private static int getPollInterval(){
        return pollInterval;
    }

    private static void setPollInterval(int var){
        pollInterval = var;
    }

    private static int getRetryCount(){
        return retryCount;
    }

    private static void setRetryCount(int var){
        retryCount = var;
    }

    private static int getErrorCode(){
        return errorCode;
    }

    private static void setErrorCode(int var){
        errorCode = var;
    }

    private static int getCooldownSeconds(){
        return cooldownSeconds;
    }

    private static void setCooldownSeconds(int var){
        cooldownSeconds = var;
    }

    private static int getTimeoutSeconds(){
        return timeoutSeconds;
    }

    private static void setTimeoutSeconds(int var){
        timeoutSeconds = var;
    }

    private static int getPulseCount(){
        return pulseCount;
    }

    private static void setPulseCount(int var){
        pulseCount = var;
    }

    private static int getLastCode(){
        return lastCode;
    }

    private static void setLastCode(int var){
        lastCode = var;
    }

    public static float getTemperature(){
        return temperature;
    }

    /**
     * Stores the reading as given; no range or unit conversion is applied.
     */
    public static void setTemperature(float f){
        temperature = f;
    }

    private static int getHumidity(){
        return humidity;
    }

    private static void setHumidity(int var){
        humidity = var;
    }

    private static int getLastSampleId(){
        return lastSampleId;
    }

    private static void setLastSampleId(int var){
        lastSampleId = var;
    }

    public static int getMaxRetries(){
        return maxRetries;
    }

    public static void setMaxRetries(int var){
        maxRetries = var;
    }

    public static int getMaxSlots(){
        return maxSlots;
    }

    public static void setMaxSlots(int var){
        maxSlots= var;
    }

    public static int getDefaultMode(){
        return defaultMode;
    }

    public static void setDefaultMode(int var){
        defaultMode = var;
    }

    public static int getMaxAttempts(){
        return maxAttempts;
    }

    public static void setMaxAttempts(int var){
        maxAttempts = var;
    }

    private static int getState(){
        return state;
    }

    private static void setState(int var){
        state = var;
    }

    private static boolean getBusy(){
        return busy;
    }

    private static void setBusy(boolean var){
        busy = false;
    }

    public static int getResultCode(){
        return resultCode;
    }

    public static void setResultCode(int var){
        resultCode = var;
    }

    public static int getCounterW(){
        return counterW;
    }

    public static void setCounterW(int var){
        counterW = var;
    }

    /**
     * Sets busy to false and resultCode and counterW to 0; counterX, counterY and all other fields
     * keep their values. Example: with resultCode 7 and counterW 12, both are 0 after the call.
     */
    public static void resetCounters() {
        busy = false;
        resultCode = 0;
        counterW = 0;
    }

    private static int getCounterX(){
        return counterX;
    }

    private static void setCounterX(int var){
        counterX = var;
    }

    private static int getCounterY(){
        return counterY;
    }

    private static void setCounterY(int var){
        counterY = var;
    }

    public static boolean isEnabled(){
        return enabled;
    }

    public static void setEnabled(boolean var){
        enabled = var;
    }

    private static boolean isPaused(){
        return paused;
    }

    /**
     * setPaused is public while isPaused is private, so outside code can change the flag but
     * cannot read it back.
     */
    public static void setPaused(boolean var){
        paused = var;
    }

    /**
     * connected and online are separate flags, and no method here keeps them in step with each
     * other.
     */
    public static boolean isConnected(){
        return connected;
    }

    public static void setConnected(boolean var){
        connected = var;
    }

    public static boolean isOnline(){
        return online;
    }

    public static void setOnline(boolean var){
        online = var;
    }

    public static int getBatchSize(){
        return  batchSize;
    }

    /**
     * No bound is checked, so a batch size of 0 or a negative number is stored as given.
     */
    public static void setBatchSize(int var){
        batchSize = var;
    }

    public static int getMaxRetryTimes(){
        return maxRetryTimes;
    }

    /**
     * Accepts any int, including 0 or negative values, without validation.
     */
    public static void setMaxRetryTimes(int var){
        maxRetryTimes = var;
    }

}
