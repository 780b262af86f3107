package com.qn.device.constant;

/**
 * What a slim scale's alarm setting does.
 */
public enum QNSlimAlarmOperation {
    /** Sets the alarm for the week days given with it. */
    QNSlimAlarmOperationSetDays
}
