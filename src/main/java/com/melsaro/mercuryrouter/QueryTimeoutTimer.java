/*
 * Cancels a router check that takes too long and reports it as failed, which loads the local error
 * page; canRun is false once the fragment is detached.
 */
package com.melsaro.mercuryrouter;

import com.melsaro.mercuryrouter.util.TimeoutTask;
import com.melsaro.mercuryrouter.util.TimeoutTimer;

class QueryTimeoutTimer extends TimeoutTask {
    final RouterCheckTask task;

    QueryTimeoutTimer(RouterCheckTask task, TimeoutTimer timer) {
        super(timer);
        this.task = task;
    }

    @Override
    public void onTimeout(int time) {
        task.cancel(true);
        task.onCheckResult(false);
    }

    @Override
    public boolean canRun() {
        return !task.fragment.isDetached();
    }
}
