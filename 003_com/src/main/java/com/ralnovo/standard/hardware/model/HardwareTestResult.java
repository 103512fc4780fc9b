/*
 * Collects the statistics of one automatic hardware test run and renders them as a Chinese text
 * report. Callers set the start and end timestamps and the command interval, and bump the per-kind
 * timeout counters and the executed-command counter as the run goes. toString then reads every
 * field, so it should come after both timestamps are set. It sums the five timeout counters into a
 * total and formats the elapsed time through calculateDuration. The counters are plain ints with
 * no synchronization, so updates from several threads need outside coordination.
 */
package com.ralnovo.standard.hardware.model;

public class HardwareTestResult {

    private long startTimestamp;

    private long endTimestamp;

    private int doorCommandTimeoutCount;

    private int openLightCommandTimeoutCount;

    private int closeLightCommandTimeoutCount;

    private int openDisinfectLightCommandTimeoutCount;

    private int closeDisinfectLightCommandTimeoutCount;

    private int commandExecuteCount;

    private int commandDuration;

    /**
     * Read with endTimestamp by calculateDuration, which treats their difference as milliseconds.
     */
    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public int getDoorCommandTimeoutCount() {
        return doorCommandTimeoutCount;
    }

    public void setDoorCommandTimeoutCount(int doorCommandTimeoutCount) {
        this.doorCommandTimeoutCount = doorCommandTimeoutCount;
    }

    // 开门指令超时次数++
    public void addDoorCommandTimeoutCount() {
        doorCommandTimeoutCount++;
    }

    public int getOpenLightCommandTimeoutCount() {
        return openLightCommandTimeoutCount;
    }

    public void setOpenLightCommandTimeoutCount(int openLightCommandTimeoutCount) {
        this.openLightCommandTimeoutCount = openLightCommandTimeoutCount;
    }

    // 开灯指令超时记录++
    public void addOpenLightCommandTimeoutCount() {
        openLightCommandTimeoutCount++;
    }

    public int getCloseLightCommandTimeoutCount() {
        return closeLightCommandTimeoutCount;
    }

    public void setCloseLightCommandTimeoutCount(int closeLightCommandTimeoutCount) {
        this.closeLightCommandTimeoutCount = closeLightCommandTimeoutCount;
    }

    // 关灯指令超时记录++
    public void addCloseLightCommandTimeoutCount() {
        closeLightCommandTimeoutCount++;
    }

    public int getOpenDisinfectLightCommandTimeoutCount() {
        return openDisinfectLightCommandTimeoutCount;
    }

    public void setOpenDisinfectLightCommandTimeoutCount(int openDisinfectLightCommandTimeoutCount) {
        this.openDisinfectLightCommandTimeoutCount = openDisinfectLightCommandTimeoutCount;
    }

    // 开消毒灯指令超时记录++
    public void addOpenDisinfectLightCommandTimeoutCount() {
        openDisinfectLightCommandTimeoutCount++;
    }

    public int getCloseDisinfectLightCommandTimeoutCount() {
        return closeDisinfectLightCommandTimeoutCount;
    }

    public void setCloseDisinfectLightCommandTimeoutCount(int closeDisinfectLightCommandTimeoutCount) {
        this.closeDisinfectLightCommandTimeoutCount = closeDisinfectLightCommandTimeoutCount;
    }

    // 关消毒灯指令超时记录++
    public void addCloseDisinfectLightCommandTimeoutCount() {
        closeDisinfectLightCommandTimeoutCount++;
    }

    public int getCommandExecuteCount() {
        return commandExecuteCount;
    }

    public void setCommandExecuteCount(int commandExecuteCount) {
        this.commandExecuteCount = commandExecuteCount;
    }

    // 指令执行++
    public void addCommandExecuteCount() {
        commandExecuteCount++;
    }

    /**
     * This is the interval between commands, printed in milliseconds; it is not the run length,
     * which comes from the two timestamps.
     */
    public int getCommandDuration() {
        return commandDuration;
    }

    public void setCommandDuration(int commandDuration) {
        this.commandDuration = commandDuration;
    }

    @Override
    public String toString() {
        // Builds the report one line per figure, each ending in "\n", including the last.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("本次自动测试执行时长为：")
                .append(calculateDuration())
                .append("\n");
        stringBuilder.append("指令执行间隔为：")
                .append(commandDuration)
                .append("毫秒")
                .append("\n");
        stringBuilder.append("指令执行次数为：")
                .append(commandExecuteCount)
                .append("\n");
        // The total adds all five timeout counters, while the executed-command count is reported
        // separately. For example, door 2, open light 1 and close disinfect light 1 gives a total
        // of 4.
        stringBuilder.append("指令超时次数为：")
                .append(doorCommandTimeoutCount + openLightCommandTimeoutCount + openDisinfectLightCommandTimeoutCount
                        + closeLightCommandTimeoutCount + closeDisinfectLightCommandTimeoutCount)
                .append("\n");
        stringBuilder.append("其中开门指令超时次数为：")
                .append(doorCommandTimeoutCount)
                .append("\n");
        stringBuilder.append("开灯指令超时次数为：")
                .append(openLightCommandTimeoutCount)
                .append("\n");
        stringBuilder.append("关灯指令超时次数为：")
                .append(closeLightCommandTimeoutCount)
                .append("\n");
        stringBuilder.append("开消毒灯指令超时次数为：")
                .append(openDisinfectLightCommandTimeoutCount)
                .append("\n");
        stringBuilder.append("关消毒灯指令超时次数为：")
                .append(closeDisinfectLightCommandTimeoutCount)
                .append("\n");
        return stringBuilder.toString();
    }

    private String calculateDuration() {
        // Splits the span into hours, minutes, seconds and milliseconds by repeated division and
        // remainder. For example, 3723456 ms gives 456 ms and 3723 s; 3723 s gives 62 min and 3 s;
        // 62 min gives 1 h and 2 min, so the result is "1小时2分钟3秒456毫秒".
        long duration = endTimestamp - startTimestamp;
        long millionSection = duration % 1000;
        long second = duration / 1000;
        long minute = second / 60;
        second = second % 60;
        long hour = minute / 60;
        minute = minute % 60;
        StringBuilder stringBuilder = new StringBuilder();
        // Hours and minutes are omitted when zero, but seconds and milliseconds are always
        // printed. So 5000 ms becomes "5秒0毫秒", and exactly one hour becomes "1小时0秒0毫秒" with no
        // minute part. A negative span prints only negative seconds and milliseconds.
        if (hour > 0) {
            stringBuilder.append(hour)
                    .append("小时");
        }
        if (minute > 0) {
            stringBuilder.append(minute)
                    .append("分钟");
        }
        stringBuilder.append(second)
                .append("秒")
                .append(millionSection)
                .append("毫秒");
        return stringBuilder.toString();
    }

}
