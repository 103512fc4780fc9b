/*
 * Keeps seven machine counters in static fields, each paired with a string key and a plain static
 * getter and setter. The accessors never touch the key strings. The values live only in memory,
 * start at 0 when the class loads, and are shared by every caller in the process.
 */
package com.dalvotec.lynn.sell.config;

public final class MachineStatus {
    private static String workTimeKey = "machine_status_work_time";
    private static String brokenNetKey = "machine_status_broken_net";
    private static String internetKey = "machine_status_internet";
    private static String outInternetKey = "machine_status_out_internet";
    private static String reset4gKey = "machine_status_reset_4g";
    private static String timesKey = "machine_status_tims";
    private static String conn2gTimesKey = "machine_conn_2g_times";

    /**
     * No initializer is given, so each counter starts at 0.
     */
    private static int workTime;
    private static int brokenNet;
    private static int internet;
    private static int outInternet;
    private static int reset4g;
    private static int times;
    private static int conn2gTimes;

    public static int getWorkTime(){
        return workTime;
    }

    /**
     * Setters store the value exactly as given, with no range check, so negative or zero counts
     * are kept as they are.
     */
    public static void setWorkTime(int var){
        workTime = var;
    }

    public static int getBrokenNet(){
        return brokenNet;
    }

    public static void setBrokenNet(int var){
        brokenNet = var;
    }

    public static int getInternet(){
        return internet;
    }

    public static void setInternet(int var){
        internet = var;
    }

    public static int getOutInternet(){
        return outInternet;
    }

    public static void setOutInternet(int var){
        outInternet = var;
    }

    public static int getReset4g(){
        return reset4g;
    }

    public static void setReset4g(int var){
        reset4g = var;
    }

    public static int getTimes(){
        return times;
    }

    public static void setTimes(int var){
        times = var;
    }

    /**
     * conn2gTimes works the same way as the other counters: whatever setConn2gTimes last stored is
     * what this returns.
     */
    public static int getConn2gTimes(){
        return conn2gTimes;
    }

    public static void setConn2gTimes(int var){
        conn2gTimes =var;
    }

}
