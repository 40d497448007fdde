package com.melsaro.mercuryrouter.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Takes the mercury:// commands of the pages and the links that lead away from the router.
 */
public class RouterLinkHandler {
    private static final String SCHEME = "mercury://";
    private final Context context;
    private RouterPageCallback callback;

    public RouterLinkHandler(Context context) {
        this.context = context;
    }

    public void setCallback(RouterPageCallback callback) {
        this.callback = callback;
    }

    /**
     * A router page that has just been loaded after a check is not covered by the menu panel.
     */
    public void preparePage(WebView view, boolean routerLoaded) {
        if (routerLoaded) {
            this.callback.dismissPanel();
        }
    }

    /**
     * Once that router page has finished, Back cannot return to the pages before it.
     */
    public void finishPage(WebView view, boolean routerLoaded) {
        if (routerLoaded) {
            view.clearHistory();
        }
    }

    /**
     * Returns false for a URL that the WebView is to load itself.
     */
    public boolean handleUrl(String url, Activity activity, WebView view) {
        if (url.startsWith(SCHEME)) {
            if (url.contains("#dismisspanel")) {
                this.callback.dismissPanel();
            } else if (url.contains("#toggle=")) {
                this.callback.onToggle(url.contains("#toggle=true"));
            } else if (url.contains("#delayreload")) {
                this.callback.requestDelayedReload();
            }
            return true;
        }
        Uri uri = Uri.parse(url);
        String routerUrl = RouterUtils.getRouterUrl(this.context);
        boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        if (web && (routerUrl == null || !Uri.parse(routerUrl).getHost().equals(uri.getHost()))) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }
        return false;
    }
}
