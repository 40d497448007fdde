package com.melsaro.mercuryrouter.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Runs tasks in parallel on the thread pool where the platform allows it, as before Honeycomb.
 */
public abstract class CompatAsyncTask extends AsyncTask<Object, Object, Object> {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeCompat(Object... params) {
        if (RouterUtils.hasHoneycomb()) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }
}
