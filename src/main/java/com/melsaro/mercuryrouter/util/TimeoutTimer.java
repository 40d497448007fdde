package com.melsaro.mercuryrouter.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its task on the main thread once the timeout has passed since the last start.
 */
public class TimeoutTimer {
    final int timeoutMillis = 30000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimeoutTask task;

    public void setTask(TimeoutTask task) {
        this.task = task;
    }

    /**
     * A running countdown is restarted.
     */
    public void start() {
        stop();
        this.handler.postDelayed(this.task, this.timeoutMillis);
    }

    public void stop() {
        this.handler.removeCallbacks(this.task);
    }
}
