package com.obrazo.reception.model;

/**
 * Sort of the alarm list. The values are the positions of the sort dialog's options and are
 * stored in the user's settings.
 */
public enum SortType {
    SortTypePriority(0),
    SortTypeAlarmTime(1),
    SortTypeAlphabetically(2);

    private final int value;

    SortType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives SortTypePriority, the default sort.
     */
    public static SortType fromInteger(int value) {
        for (SortType sortType : values()) {
            if (sortType.value == value) {
                return sortType;
            }
        }
        return SortTypePriority;
    }
}
