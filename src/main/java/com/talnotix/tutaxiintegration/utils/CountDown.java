package com.talnotix.tutaxiintegration.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down in seconds on the main thread: it ticks every interval seconds and tells its
 * listener once the time is used up. Stopping it (any number of times) drops the pending tick.
 */
public class CountDown {

    public interface OnCountDown {
        void onCountDownFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long seconds;
    private final long interval;
    private final OnCountDown listener;
    private long left;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left -= interval;
            if (left > 0) {
                handler.postDelayed(this, interval * 1000);
            } else {
                listener.onCountDownFinished();
            }
        }
    };

    public CountDown(long seconds, long interval, OnCountDown listener) {
        this.seconds = seconds;
        this.interval = interval;
        this.listener = listener;
    }

    public void startTimer() {
        handler.removeCallbacks(tick);
        left = seconds;
        handler.postDelayed(tick, interval * 1000);
    }

    public void stopTimer() {
        handler.removeCallbacks(tick);
    }
}
