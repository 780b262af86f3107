/*
 * A single BLE command with timeout-driven retries and delayed completion, all scheduled on
 * BleOperator's main handler. execute optionally waits preGap, arms timeoutTask, then runs
 * realExecuteDeal; when the timeout fires the command is re-executed until maxRepeatCount retries
 * are used, after which a TIMEOUT response is accepted. acceptResponse stores only the first
 * response and schedules doneTask after endGap, which marks the task done, runs
 * checkMatchOrDoneAction and notifies observers once with the response. cancel removes all three
 * pending runnables and detaches observers.
 */
package com.dravanex.struct.blecenter.feature;

import com.dravanex.struct.blecenter.constant.LogLevel;
import com.dravanex.struct.blecenter.exception.LibCommonResponse;
import com.dravanex.struct.blecenter.exception.LibResponse;
import com.dravanex.struct.blecenter.feature.request.inter.RealExecuteDeal;
import com.dravanex.struct.blecenter.feature.request.inter.SingleTaskDoneAction;
import com.dravanex.struct.blecenter.opera.BleOperator;

public abstract class SingleTask extends Task {
    /**
     * Updated from handler callbacks and read through the isDone and isInExecuting overrides,
     * hence volatile.
     */
    public volatile long executeTimeStamp;
    public volatile int executeCount;
    /**
     * Number of retries after the first attempt; 0 means one attempt only.
     */
    public int maxRepeatCount;

    public volatile boolean inExecuting;
    public volatile boolean isDone;
    public volatile boolean hasCalledSingleTaskDoneAction;
    /**
     * Milliseconds the timeout waits after each attempt starts before retrying or failing.
     */
    public long executeTimeout = 3000L;

    public RealExecuteDeal realExecuteDeal;
    public Runnable executeTask;
    public Runnable doneTask;

    public SingleTaskDoneAction singleTaskDoneAction;

    /**
     * Delay in milliseconds before the first attempt; retries start immediately.
     */
    public long preGap = 0L;
    /**
     * Delay in milliseconds between accepting a response and running doneTask.
     */
    public long endGap = 0L;

    public abstract void checkMatchOrDoneAction();

    @Override
    public void cancel() {
        appendTaskLog(LogLevel.E, "此任务被取消");
        printTaskLog();

        // Clearing the deal stops a pending executeTask from sending anything, because the lambda
        // checks for null.
        realExecuteDeal = null;

        BleOperator.removeCallbacksMainHandler(timeoutTask);
        BleOperator.removeCallbacksMainHandler(executeTask);
        BleOperator.removeCallbacksMainHandler(doneTask);
        deleteObservers();
    }

    /**
     * Called for the first attempt and again by timeoutTask for each retry, so executeCount counts
     * attempts.
     */
    @Override
    public void execute() {
        inExecuting = true;

        executeTimeStamp = System.currentTimeMillis();

        executeCount++;

        appendTaskLog(LogLevel.D, "执行任务: " + taskType);

        // Any pending timeout is removed so a retry does not leave an earlier timeout running
        // alongside the new one.
        BleOperator.removeCallbacksMainHandler(timeoutTask);
        long currentPreGap = 0;

        if (executeCount == 1 && preGap > 0L) {
            appendTaskLog(LogLevel.D, "任务启动 存在preGap " + preGap);
            currentPreGap = preGap;
        }

        BleOperator.removeCallbacksMainHandler(executeTask);
        executeTask = () -> {
            // The timeout is armed before the real send, so a send that never answers still
            // triggers a retry or TIMEOUT.
            BleOperator.postDelayedMainHandler(timeoutTask, executeTimeout);

            RealExecuteDeal realExecuteDeal = this.realExecuteDeal;
            if (realExecuteDeal != null) {
                LibResponse libResponse = realExecuteDeal.realExecute(this);
                // A failed send is reported at once; acceptResponse then removes the just-armed
                // timeout because the response is not TIMEOUT.
                if (!libResponse.isSuccess()) {
                    acceptResponse(libResponse);
                }
            }
        };

        BleOperator.postDelayedMainHandler(executeTask, currentPreGap);
    }

    public void acceptResponse(LibResponse libResponse) {
        // Only the first response counts; later responses from a timeout or a late reply are
        // logged and ignored.
        if (this.libResponse != null) {
            appendTaskLog(LogLevel.D, "任务已经被调用过acceptResponse! " + taskType + " libResponse: " + libResponse);
            return;
        }

        appendTaskLog(LogLevel.D, "任务执行结果: taskType: " + taskType + " libResponse: " + libResponse);
        this.libResponse = libResponse;

        // A TIMEOUT response is usually accepted from within timeoutTask itself, so there is no
        // other timeout to cancel.
        if (libResponse.match(LibCommonResponse.TIMEOUT)) {
            appendTaskLog(LogLevel.E, "命令超时时间: " + executeTimeout + " " + taskType);
        } else {
            BleOperator.removeCallbacksMainHandler(timeoutTask);
        }

        long currentEndGap = 0;

        if (endGap > 0L) {
            appendTaskLog(LogLevel.D, "任务结束 存在endGap " + endGap);
            currentEndGap = endGap;
        }

        BleOperator.removeCallbacksMainHandler(doneTask);
        doneTask = () -> {
            isDone = true;
            printTaskLog();

            checkMatchOrDoneAction();

            setChanged();
            notifyObservers(libResponse);

            // Observers are removed after one notification, so each observer hears this task's
            // result at most once.
            deleteObservers();
        };
        BleOperator.postDelayedMainHandler(doneTask, currentEndGap);
    }

    /**
     * Example with maxRepeatCount 2: timeouts after attempts 1 and 2 trigger retries, and the
     * timeout after attempt 3 accepts TIMEOUT.
     */
    public final Runnable timeoutTask = () -> {
        if (isReachMaxRepeatCount()) {
            acceptResponse(LibCommonResponse.TIMEOUT);
        } else {
            execute();
        }
    };


    public boolean isReachMaxRepeatCount() {
        // The +1 counts the first attempt, so executeCount must exceed the number of retries.
        return executeCount >= maxRepeatCount + 1; // +1 为初次执行
    }

    @Override
    public boolean isSuccess() {
        return libResponse != null &&
                libResponse.isSuccess();
    }

    @Override
    public boolean isDone() {
        return isDone;
    }

    @Override
    public boolean isInExecuting() {
        return inExecuting;
    }
}
