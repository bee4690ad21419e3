/*
 * Holds, unchanged after construction, how alarms of one priority behave: priority, vibration,
 * camera flash, playing in silent mode and turning off Do Not Disturb. The constructor sets all
 * five flags and the getters only read them. ObrazoNotificationManager uses the priority and
 * vibration flags to choose the channel, sound and audio usage. toString gives a compact form for
 * logs.
 */
package com.obrazo.reception.notification.alarmlevel;

/**
 * How an alarm of one priority announces itself, from the app settings of that priority.
 */
public class AlarmLevel {

    private final boolean highPriority;
    private final boolean vibration;
    private final boolean cameraFlash;
    private final boolean tryToPlayInSilentMode;
    private final boolean turnOffDndInCaseOfAlarm;

    /**
     * All five parameters are booleans, so the compiler cannot catch a swapped argument. Callers
     * must keep the order highPriority, vibration, cameraFlash, tryToPlayInSilentMode,
     * turnOffDndInCaseOfAlarm.
     */
    public AlarmLevel(boolean highPriority, boolean vibration, boolean cameraFlash,
                      boolean tryToPlayInSilentMode, boolean turnOffDndInCaseOfAlarm) {
        this.highPriority = highPriority;
        this.vibration = vibration;
        this.cameraFlash = cameraFlash;
        this.tryToPlayInSilentMode = tryToPlayInSilentMode;
        this.turnOffDndInCaseOfAlarm = turnOffDndInCaseOfAlarm;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    public boolean isVibration() {
        return vibration;
    }

    public boolean isCameraFlash() {
        return cameraFlash;
    }

    public boolean isTryToPlayInSilentMode() {
        return tryToPlayInSilentMode;
    }

    public boolean isTurnOffDndInCaseOfAlarm() {
        return turnOffDndInCaseOfAlarm;
    }

    @Override
    public String toString() {
        return "AlarmLevel{high:" + highPriority + ", vibration:" + vibration + ", cameraFlash:" + cameraFlash
                + ", playInSilentMode:" + tryToPlayInSilentMode + ", turnOffDnd:" + turnOffDndInCaseOfAlarm + "}";
    }
}
