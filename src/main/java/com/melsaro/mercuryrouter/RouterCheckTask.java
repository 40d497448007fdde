package com.melsaro.mercuryrouter;

import com.melsaro.mercuryrouter.util.CompatAsyncTask;
import com.melsaro.mercuryrouter.util.PageFetcher;
import com.melsaro.mercuryrouter.util.RouterUtils;
import com.melsaro.mercuryrouter.util.TimeoutTimer;

/**
 * Probes the router URL off the main thread before loading it. A timer reports failure if the
 * probe takes too long.
 */
class RouterCheckTask extends CompatAsyncTask {
    private TimeoutTimer timer;
    final RouterWebFragment fragment;

    RouterCheckTask(RouterWebFragment fragment) {
        this.timer = new TimeoutTimer();
        this.fragment = fragment;
    }

    /**
     * Never throws: any exception, or a null fetch result, counts as failure.
     */
    protected Boolean checkConnection(Void... params) {
        Boolean success;
        try {
            success = new PageFetcher().fetch(RouterUtils.getRouterUrl(this.fragment.getActivity())) != null;
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Can be reached from onPostExecute or from the timeout. A destroyed view, or a null router
     * URL, leaves the page unchanged. On success, history is cleared and the tag set to true for
     * RouterWebViewClient to read in onPageFinished.
     */
    protected void onCheckResult(Boolean success) {
        this.timer.stop();
        if (!success) {
            this.fragment.loadErrorPage(ErrorPage.LOCAL_ERROR);
        } else if (fragment.webView != null) {
            final String routerUrl = RouterUtils.getRouterUrl(this.fragment.getActivity());
            if (routerUrl != null) {
                fragment.webView.loadUrl(routerUrl);
                fragment.webView.clearHistory();
                fragment.webView.setTag(true);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return checkConnection((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onCheckResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        // The timer is armed before the background work starts.
        this.timer.setTask(new QueryTimeoutTimer(this, this.timer));
        this.timer.start();
    }
}
