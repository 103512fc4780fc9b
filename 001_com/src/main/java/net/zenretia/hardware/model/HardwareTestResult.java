/*
 * Accumulates statistics for an automatic hardware test run and renders them as a Chinese text
 * report. A caller records start and end timestamps, bumps the per-command timeout counters and
 * the execution counter through the add methods, and stores the interval between commands.
 * toString then sums the five timeout counters and formats the elapsed time through
 * calculateDuration. The counters use plain increments with no synchronization.
 */
package net.zenretia.hardware.model;

public class HardwareTestResult {
    /**
     * calculateDuration reads end minus start as milliseconds; if end is earlier than start, e.g.
     * a difference of -1500, the report shows -1秒-500毫秒.
     */
    private long startTimestamp;
    private long endTimestamp;

    /**
     * Five separate timeout counters, one per command kind; toString adds them by hand for the
     * total, so a new kind must be added both here and in that sum.
     */
    private int doorCommandTimeoutCount;
    private int openLightCommandTimeoutCount;
    private int closeLightCommandTimeoutCount;
    private int openDisinfectLightCommandTimeoutCount;
    private int closeDisinfectLightCommandTimeoutCount;
    /**
     * Counted on its own; no code here ties it to the timeout counters, so the report may show
     * more timeouts than executions if callers bump them that way.
     */
    private int commandExecuteCount;
    /**
     * Printed with a millisecond unit as the interval between commands; stored as int, unlike the
     * long timestamps.
     */
    private int commandDuration;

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

    /**
     * Plain increment on the int field; every other add method works the same way for its own
     * counter.
     */
    public void addDoorCommandTimeoutCount() {
        this.doorCommandTimeoutCount++;
    }

    public int getOpenLightCommandTimeoutCount() {
        return openLightCommandTimeoutCount;
    }

    public void setOpenLightCommandTimeoutCount(int openLightCommandTimeoutCount) {
        this.openLightCommandTimeoutCount = openLightCommandTimeoutCount;
    }

    public void addOpenLightCommandTimeoutCount() {
        this.openLightCommandTimeoutCount++;
    }

    public int getCloseLightCommandTimeoutCount() {
        return closeLightCommandTimeoutCount;
    }

    public void setCloseLightCommandTimeoutCount(int closeLightCommandTimeoutCount) {
        this.closeLightCommandTimeoutCount = closeLightCommandTimeoutCount;
    }

    public void addCloseLightCommandTimeoutCount() {
        this.closeLightCommandTimeoutCount++;
    }

    public int getOpenDisinfectLightCommandTimeoutCount() {
        return openDisinfectLightCommandTimeoutCount;
    }

    public void setOpenDisinfectLightCommandTimeoutCount(int openDisinfectLightCommandTimeoutCount) {
        this.openDisinfectLightCommandTimeoutCount = openDisinfectLightCommandTimeoutCount;
    }

    public void addOpenDisinfectLightCommandTimeoutCount() {
        this.openDisinfectLightCommandTimeoutCount++;
    }

    public int getCloseDisinfectLightCommandTimeoutCount() {
        return closeDisinfectLightCommandTimeoutCount;
    }

    public void setCloseDisinfectLightCommandTimeoutCount(int closeDisinfectLightCommandTimeoutCount) {
        this.closeDisinfectLightCommandTimeoutCount = closeDisinfectLightCommandTimeoutCount;
    }

    public void addCloseDisinfectLightCommandTimeoutCount() {
        this.closeDisinfectLightCommandTimeoutCount++;
    }

    public int getCommandExecuteCount() {
        return commandExecuteCount;
    }

    public void setCommandExecuteCount(int commandExecuteCount) {
        this.commandExecuteCount = commandExecuteCount;
    }

    public void addCommandExecuteCount() {
        this.commandExecuteCount++;
    }

    public int getCommandDuration() {
        return commandDuration;
    }

    public void setCommandDuration(int commandDuration) {
        this.commandDuration = commandDuration;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("本次自动测试执行时长为：");
        stringBuilder.append(calculateDuration());
        stringBuilder.append("\n");

        stringBuilder.append("指令执行间隔为：");
        stringBuilder.append(this.commandDuration);
        stringBuilder.append("毫秒");
        stringBuilder.append("\n");

        stringBuilder.append("指令执行次数为：");
        stringBuilder.append(this.commandExecuteCount);
        stringBuilder.append("\n");

        stringBuilder.append("指令超时次数为：");
        // Adds all five timeout counters in int arithmetic; for example counts 2, 1, 0, 3, 0 print
        // a total of 6.
        int totalCount = this.doorCommandTimeoutCount + this.openLightCommandTimeoutCount +
                this.openDisinfectLightCommandTimeoutCount + this.closeLightCommandTimeoutCount +
                this.closeDisinfectLightCommandTimeoutCount;
        stringBuilder.append(totalCount);
        stringBuilder.append("\n");

        stringBuilder.append("其中开门指令超时次数为：");
        stringBuilder.append(this.doorCommandTimeoutCount);
        stringBuilder.append("\n");

        stringBuilder.append("开灯指令超时次数为：");
        stringBuilder.append(this.openLightCommandTimeoutCount);
        stringBuilder.append("\n");

        stringBuilder.append("关灯指令超时次数为：");
        stringBuilder.append(this.closeLightCommandTimeoutCount);
        stringBuilder.append("\n");

        stringBuilder.append("开消毒灯指令超时次数为：");
        stringBuilder.append(this.openDisinfectLightCommandTimeoutCount);
        stringBuilder.append("\n");

        stringBuilder.append("关消毒灯指令超时次数为：");
        stringBuilder.append(this.closeDisinfectLightCommandTimeoutCount);
        stringBuilder.append("\n");

        return stringBuilder.toString();
    }

    /**
     * Splits the elapsed milliseconds into hours, minutes, seconds and milliseconds; for example
     * 3725042 ms gives 42 ms, 3725 s, then 62 min and 5 s, then 1 h and 2 min, printed as
     * 1小时2分钟5秒42毫秒.
     */
    private String calculateDuration() {
        long duration = this.endTimestamp - this.startTimestamp;

        // 毫秒数
        long millionSection = duration % 1000;

        // 总秒数
        long second = duration / 1000;

        // 总分钟数
        long minute = second / 60;

        // 秒数
        second = second % 60;

        // 总小时数
        long hour = minute / 60;

        // 分钟数
        minute = minute % 60;

        StringBuilder stringBuilder = new StringBuilder();
        // Hours and minutes are left out when zero, but seconds and milliseconds are printed every
        // time, so 1500 ms renders as 1秒500毫秒 and unset timestamps as 0秒0毫秒. Hours are not capped,
        // so 25 hours prints as 25小时.
        if (hour > 0) {
            stringBuilder.append(hour);
            stringBuilder.append("小时");
        }
        if (minute > 0) {
            stringBuilder.append(minute);
            stringBuilder.append("分钟");
        }

        stringBuilder.append(second);
        stringBuilder.append("秒");

        stringBuilder.append(millionSection);
        stringBuilder.append("毫秒");

        return stringBuilder.toString();
    }
}
