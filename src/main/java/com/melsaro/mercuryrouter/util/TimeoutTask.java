package com.melsaro.mercuryrouter.util;

/**
 * What a TimeoutTimer does when it fires: onTimeout gets the timer's timeout in ms, and only if
 * canRun() is true.
 */
public abstract class TimeoutTask implements Runnable {
    private final TimeoutTimer timer;

    protected TimeoutTask(TimeoutTimer timer) {
        this.timer = timer;
    }

    public abstract void onTimeout(int time);

    public abstract boolean canRun();

    @Override
    public void run() {
        if (canRun()) {
            onTimeout(this.timer.timeoutMillis);
        }
    }
}
