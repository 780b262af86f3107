package com.m2m.health.utils.timer;

import android.os.CountDownTimer;

/**
 * Wraps a CountDownTimer so it can be restarted. Only the listener type passed to the chosen
 * constructor is set; the other stays null and is skipped.
 */
public class MyTimerDown {

    private TimeCount timeCount;

    /**
     * Tick interval in milliseconds. The constructors without an interval keep this 1000 ms
     * default.
     */
    private long timeInterval = 1000L;

    private long delayTime;

    private OnTimer onTimer;
    private OnTimerFinish onTimerFinish;

    public MyTimerDown(long delayTime, long timeInterval, OnTimer onTimer) {
        this.delayTime = delayTime;
        this.timeInterval = timeInterval;
        this.onTimer = onTimer;
    }

    public MyTimerDown(long delayTime, long timeInterval, OnTimerFinish onTimerFinish) {
        this.delayTime = delayTime;
        this.timeInterval = timeInterval;
        this.onTimerFinish = onTimerFinish;
    }

    public MyTimerDown(long delayTime, OnTimer onTimer) {
        this.delayTime = delayTime;
        this.onTimer = onTimer;
    }

    public MyTimerDown(long delayTime, OnTimerFinish onTimerFinish) {
        this.delayTime = delayTime;
        this.onTimerFinish = onTimerFinish;
    }

    public void startTimer() {
        // Cancelling first keeps an earlier countdown from firing alongside the new one. Each
        // start runs the full delayTime again.
        cancelTimer();
        timeCount = new TimeCount(delayTime, timeInterval);
        timeCount.start();
    }

    public void stopTimer(){
        if (timeCount == null) return;
        // Cancels the countdown, so its ticks and its own finish stop, then finishes it now.
        TimeCount stopped = timeCount;
        cancelTimer();
        stopped.onFinish();
    }

    public void cancelTimer() {
        if (timeCount != null) {
            timeCount.cancel();
            // Clearing the reference makes a second cancel, or a later stopTimer, do nothing.
            timeCount = null;
        }
    }

    private class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (onTimer != null) {
                onTimer.onTick(millisUntilFinished);
            }
        }

        /**
         * With only an OnTimerFinish listener, ticks are dropped and only this callback reaches
         * the caller.
         */
        @Override
        public void onFinish() {
            if (onTimer != null) {
                onTimer.onFinish();
            }
            if (onTimerFinish != null) {
                onTimerFinish.onFinish();
            }
        }
    }

    public interface OnTimer {
        void onTick(long millisUntilFinished);
        void onFinish();
    }

    public interface OnTimerFinish {
        void onFinish();
    }
}
