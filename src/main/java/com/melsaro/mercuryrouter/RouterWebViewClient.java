/*
 * Handles WebView page events for the fragment. A page start that is not an error page arms a load
 * timer, and errors and HTTP auth requests load the local error page. Finished pages go to
 * RouterLinkHandler with the view's tag flag, and then the tag is reset. Links go to the
 * fragment's reload, to RouterLinkHandler, or load in the same view.
 */
package com.melsaro.mercuryrouter;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsaro.mercuryrouter.util.RouterLinkHandler;
import com.melsaro.mercuryrouter.util.TimeoutTimer;

class RouterWebViewClient extends WebViewClient {
    final RouterWebFragment fragment;
    private final RouterLinkHandler externalLinkHandler;
    private TimeoutTimer loadTimer;
    /**
     * True when the page finished before the current one was an error page; the finish then clears
     * history, so back does not return to it.
     */
    private boolean previousErrorState;

    public RouterWebViewClient(RouterWebFragment fragment) {
        this.fragment = fragment;
        this.externalLinkHandler = new RouterLinkHandler(this.fragment.getActivity().getApplicationContext());
        this.externalLinkHandler.setCallback(new RouterCallback(this));
        this.loadTimer = new TimeoutTimer();
        this.loadTimer.setTask(new PageLoadTimeoutTimer(this, this.loadTimer));
    }

    private boolean hasErrorTag(View webView) {
        Object errorTag = webView.getTag();
        // Only a Boolean tag of true counts; a null tag or a tag of another type is false.
        return errorTag instanceof Boolean && (Boolean) errorTag;
    }

    private void clearErrorTag(View webView) {
        webView.setTag(false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.loadTimer.stop();
        // Both calls read the tag before clearErrorTag resets it, so the true set by
        // RouterCheckTask applies to this one finished page.
        this.externalLinkHandler.preparePage(view, hasErrorTag(view));
        this.externalLinkHandler.finishPage(view, hasErrorTag(view));
        fragment.stopRefreshing();
        if (this.previousErrorState) {
            view.clearHistory();
        }
        this.previousErrorState = fragment.errorShown;
        clearErrorTag(view);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Error pages are local assets, so they are not timed.
        fragment.errorShown = ErrorPage.isErrorUrl(url);
        if (!fragment.errorShown) {
            this.loadTimer.start();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Every error code, including the timer's ERROR_TIMEOUT, leads to the local error page.
        this.loadTimer.stop();

        if (ERROR_HOST_LOOKUP == errorCode) {
            fragment.loadErrorPage(ErrorPage.LOCAL_ERROR);
        } else {
            fragment.loadErrorPage(ErrorPage.LOCAL_ERROR);
        }
        clearErrorTag(view);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        fragment.loadErrorPage(ErrorPage.LOCAL_ERROR);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("mercury://#reloadpage")) {
            fragment.reloadPage();
        } else if (!this.externalLinkHandler.handleUrl(url, fragment.getActivity(), view)) {
            view.loadUrl(url);
        }
        // Returning true means the WebView never loads the URL itself; every load goes through the
        // code above.
        return true;
    }
}
