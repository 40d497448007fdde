package com.melsaro.mercuryrouter;

import android.webkit.WebViewClient;

import com.melsaro.mercuryrouter.util.TimeoutTask;
import com.melsaro.mercuryrouter.util.TimeoutTimer;

class PageLoadTimeoutTimer extends TimeoutTask {
    final RouterWebViewClient client;

    PageLoadTimeoutTimer(RouterWebViewClient client, TimeoutTimer timer) {
        super(timer);
        this.client = client;
    }

    /**
     * Reports only if the page is still below 100%. It uses WebViewClient.ERROR_TIMEOUT
     * through onReceivedError, which loads the local error page.
     */
    @Override
    public void onTimeout(int time) {
        if (this.client.fragment.webView != null && this.client.fragment.webView.getProgress() < 100) {
            this.client.onReceivedError(this.client.fragment.webView, WebViewClient.ERROR_TIMEOUT, "Timed out from Timer Task", this.client.fragment.webView.getOriginalUrl());
        }
    }

    @Override
    public boolean canRun() {
        return !this.client.fragment.isDetached();
    }
}
