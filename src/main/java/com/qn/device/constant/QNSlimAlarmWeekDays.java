package com.qn.device.constant;

/**
 * A week day a slim scale's alarm rings on.
 */
public enum QNSlimAlarmWeekDays {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY
}
