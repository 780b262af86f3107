/*
 * Holds a slim scale's alarm settings. setAlarmTime stores the time without checking it, and
 * checkHourAndMinute validates it separately, so callers run the check before using the time.
 */
package com.qn.device.out;

import com.qn.device.constant.QNSlimAlarmOperation;
import com.qn.device.constant.QNSlimAlarmWeekDays;

import java.util.List;

/**
 * A slim scale's settings: its alarm (operation, week days, time).
 */
public class QNSlimDeviceConfig {
    private QNSlimAlarmOperation alarmOperation;
    private List<QNSlimAlarmWeekDays> alarmWeekDays;
    private int alarmHour;
    private int alarmMinute;

    public QNSlimAlarmOperation getAlarmOperation() {
        return alarmOperation;
    }

    public void setAlarmOperation(QNSlimAlarmOperation alarmOperation) {
        this.alarmOperation = alarmOperation;
    }

    public List<QNSlimAlarmWeekDays> getAlarmWeekDays() {
        return alarmWeekDays;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getAlarmWeekDays.
     */
    public void setAlarmWeekDays(List<QNSlimAlarmWeekDays> alarmWeekDays) {
        this.alarmWeekDays = alarmWeekDays;
    }

    /**
     * Stores both values as given: 24 and 0, for example, are kept and then rejected by
     * checkHourAndMinute. The defaults 0 and 0 pass as midnight.
     */
    public void setAlarmTime(int hour, int minute) {
        this.alarmHour = hour;
        this.alarmMinute = minute;
    }

    /** The alarm time is a clock time: hour 0..23, minute 0..59. */
    public boolean checkHourAndMinute() {
        return alarmHour >= 0 && alarmHour <= 23 && alarmMinute >= 0 && alarmMinute <= 59;
    }
}
