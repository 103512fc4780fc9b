/*
 * Remembers one pending hardware control request: a mode (door, light, heating or disinfect) plus
 * two integer parameters. It maps a later (first, second) pair back to the matching serial port
 * command. A start method sets the mode and parameters and marks the request active. getCommandFor
 * finds a command only while the request is active and only for the exact same pair, and reset
 * returns to idle. All state is static, so the singleton and any other instance share one request.
 */
package com.dalvotec.lynn.sell.control;

import com.ralnovo.can.hardware.model.SerialPortCommand;

public final class ControlCommandManager {

    private static int mode = 0;
    private static int paramA;
    private static int paramB;
    private static boolean active = false;

    /**
     * Created eagerly; its instance methods read only static fields.
     */
    private static ControlCommandManager instance = new ControlCommandManager();
    private static int modeIdle = 0;
    private static int modeDoor = 1;
    private static int modeLight = 2;
    private static int modeHeating = 3;
    private static int modeDisinfect =4;
    /**
     * reset copies these -1 values into paramA and paramB.
     */
    private static int pendingParamA = -1;
    private static int pendingParamB = -1;

    public static ControlCommandManager getInstance() {
        return instance;
    }

    /**
     * Sets active and both parameters; the caller sets mode just before, so mode and pair are
     * replaced together.
     */
    private static void activate(int first, int second, boolean flag) {
        active = true;
        paramA = first;
        paramB = second;
    }

    /**
     * Both values must be equal in position: a request started with (3, 7) does not match (7, 3).
     */
    private static boolean matchesParams(int first, int second){
        return paramA == first && paramB == second;
    }

    private boolean isDoorMode() {
        return active && mode == modeDoor;
    }

    public static boolean isActive(){
        return active;
    }

    private boolean isLightMode() {
        return active && mode == modeLight;
    }

    private boolean isHeatingMode() {
        return active && mode == modeHeating;
    }


    private boolean isDisinfectMode() {
        return active && mode == modeDisinfect;
    }

    public static int getParamA(){
        return paramA;
    }

    public static int getParamB(){
        return paramB;
    }

    private void  setParams(int first, int second){
        activate(first, second, true);
    }

    /**
     * Starting any mode overwrites the earlier request, so only the most recent one can match.
     */
    public final void startDoor(int first, int second) {
        mode = modeDoor;
        activate(first, second, true);
    }

    public final void startLight(int first, int second) {
        mode = modeLight;
        activate(first, second, true);
    }

    public final void startHeating(int first, int second) {
        mode = modeHeating;
        activate(first, second, true);
    }

    public final void startDisinfect(int first, int second) {
        mode = modeDisinfect;
        activate(first, second, true);
    }

    public final boolean matchesDoor(int first, int second) {
        return matchesParams(first, second) && isDoorMode();
    }

    public final boolean matchesLight(int first, int second) {
        return matchesParams(first, second) && isLightMode();
    }

    public final boolean matchesHeating(int first, int second) {
        return matchesParams(first, second) && isHeatingMode();
    }

    public final boolean matchesDisinfect(int first, int second) {
        return matchesParams(first, second) && isDisinfectMode();
    }

    /**
     * Tries door, light, heating, then disinfect; mode holds a single value, so at most one test
     * can pass. Example: after startHeating(2, 5), getCommandFor(2, 5) returns
     * COMMAND_CONTROL_HEATING and getCommandFor(2, 6) returns null. It also returns null before
     * any start or after reset, because active is then false.
     */
    public final SerialPortCommand getCommandFor(int first, int second) {
        boolean matched = this.matchesDoor(first, second);

        if (matched) {
            return SerialPortCommand.COMMAND_CONTROL_DOOR;
        } else {
            matched = this.matchesLight(first, second);
            if (matched) {
                return SerialPortCommand.COMMAND_CONTROL_LIGHT;
            } else {
                matched = this.matchesHeating(first, second);
                if (matched) {
                    return SerialPortCommand.COMMAND_CONTROL_HEATING;
                } else{
                    matched = this.matchesDisinfect(first, second);
                    return matched ? SerialPortCommand.COMMAND_CONTROL_DISINFECT_LIGHT : null;
                }
            }
        }
    }

    /**
     * Clearing active makes every match fail, even for the pair (-1, -1) that the parameters now
     * hold.
     */
    public static void reset() {
        mode = modeIdle;
        paramA = pendingParamA;
        paramB = pendingParamB;
        active = false;
    }

}
