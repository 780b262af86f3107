// Stand-in for the scale SDK's device-link layer (BLE centre; Bluetooth hardware and the vendor's
// device library can't be had): base of the BLE tasks. Observers are told the task's LibResponse;
// the task collects its log lines and prints them as one block through TaskLogger.
package com.dravanex.struct.blecenter.feature;

import com.dravanex.struct.blecenter.base.QNLogger;
import com.dravanex.struct.blecenter.constant.LogLevel;
import com.dravanex.struct.blecenter.constant.ModuleTag;
import com.dravanex.struct.blecenter.exception.LibResponse;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class Task extends java.util.Observable {
    public String taskType;
    public volatile LibResponse libResponse;
    public ModuleTag moduleTag = ModuleTag.CENTER;
    private final ArrayList<ArrayList<String>> processLogs = new ArrayList<>();

    public abstract void cancel();

    public abstract void execute();

    public abstract boolean isSuccess();

    public abstract boolean isDone();

    public abstract boolean isInExecuting();

    /** One line: timestamp, level, module tag, message (the form TaskLogger prints). */
    public synchronized void appendTaskLog(LogLevel logLevel, String message) {
        processLogs.add(new ArrayList<>(Arrays.asList(QNLogger.getNowFormatTimestamp(), logLevel.getDescription(), moduleTag.tag, message)));
    }

    public synchronized void printTaskLog() {
        TaskLogger.logToOutside(new ArrayList<>(processLogs), moduleTag);
        processLogs.clear();
    }
}
