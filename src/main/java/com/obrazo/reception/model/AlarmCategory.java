package com.obrazo.reception.model;

/**
 * Where an alarm stands for this user. The values are stored in Alarm.category, and the alarm
 * list is ordered and grouped by them: assigned, not responded, my responsibility, responded,
 * deactivated.
 */
public enum AlarmCategory {
    AlarmAssigned(0),
    AlarmNotResponded(1),
    AlarmMyResponsibility(2),
    AlarmResponded(3),
    AlarmDeactivated(4);

    private final int value;

    AlarmCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for null or an unknown value.
     */
    public static AlarmCategory fromInteger(Integer value) {
        if (value != null) {
            for (AlarmCategory category : values()) {
                if (category.value == value) {
                    return category;
                }
            }
        }
        return null;
    }
}
