/*
 * Hosts the router's web page in a WebView and keeps it in step with Wi-Fi. Each reload shows the
 * Wi-Fi error page when Wi-Fi is off; otherwise it probes the router with RouterCheckTask before
 * loading its URL. RouterWebViewClient and ProgressChromeClient handle page events, while
 * PullRefreshListener and WifiStateReceiver trigger reloads. The WebView, refresh layout and
 * receiver are set up with the view and released in onDestroyView.
 */
package com.melsaro.mercuryrouter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melsaro.mercuryrouter.refresh.RefreshBuilder;
import com.melsaro.mercuryrouter.refresh.RefreshController;
import com.melsaro.mercuryrouter.util.RouterUtils;

public class RouterWebFragment extends Fragment {

    /**
     * Null between onDestroyView and the next initWebView; the classes that use it check for null
     * first.
     */
    WebView webView;
    /**
     * Set by RouterWebViewClient.onPageStarted from the URL being loaded, so it is true while an
     * error page is showing.
     */
    boolean errorShown;
    WifiStateReceiver wifiReceiver;
    private RefreshController refreshLayout;

    private void registerWifiReceiver() {
        if (this.wifiReceiver == null) {
            this.wifiReceiver = new WifiStateReceiver(this);
        }
        IntentFilter wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Resets the debounce window, so broadcasts arriving within a millisecond of registering
        // are ignored.
        this.wifiReceiver.markEventTime();
        getActivity().registerReceiver(this.wifiReceiver, wifiStateFilter);
    }

    private void unregisterWifiReceiver() {
        if (this.wifiReceiver != null) {
            // The receiver object is kept, so the next registerWifiReceiver reuses it with its
            // stored Wi-Fi state.
            getActivity().unregisterReceiver(this.wifiReceiver);
        }
    }

    final void stopRefreshing() {
        if (this.refreshLayout != null) {
            this.refreshLayout.finishRefreshing();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView(View view) {
        if (view != null) {
            this.webView = (WebView) view.findViewById(R.id.routerWeb_webView);
            this.webView.setWebViewClient(new RouterWebViewClient(this));
            this.webView.setWebChromeClient(new ProgressChromeClient(this, view));
            this.webView.setVerticalScrollBarEnabled(false);
            this.webView.setHorizontalScrollBarEnabled(false);
            this.webView.requestFocus();
            WebSettings webSettings = this.webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setMinimumFontSize(2);
            webSettings.setMinimumLogicalFontSize(2);
            // setDisplayZoomControls exists only from Honeycomb, so the on-screen zoom buttons are
            // hidden only there while pinch zoom stays on.
            if (RouterUtils.hasHoneycomb()) {
                webSettings.setDisplayZoomControls(false);
            }
        }
    }

    private void initRefreshView(ViewGroup rootView) {
        this.refreshLayout = RefreshBuilder.create().setActivity(getActivity()).setLayout(R.layout.view_refresh).setContainer(rootView).setListener(new PullRefreshListener(this)).build();
    }

    /**
     * Does nothing when page or webView is null. The result of getActivity() must be a MainActivity or the
     * cast fails. The menu panel is hidden so the error page is not covered.
     */
    void loadErrorPage(ErrorPage page) {
        if (page != null && this.webView != null) {
            this.webView.loadUrl(page.getUrl());
            MenuPanel panel = ((MainActivity) getActivity()).menuPanel;
            if (panel != null) {
                panel.hide();
            }
        }
    }

    /**
     * Recreates the WebView if onDestroyView cleared it. Without Wi-Fi the Wi-Fi error page is shown;
     * otherwise the router is probed in the background before its page is loaded.
     */
    final void reloadPage() {
        if (this.webView == null) {
            // getView can be null here. Then initWebView does nothing and webView stays null, so
            // loadErrorPage and the check result leave the page alone.
            initWebView(getView());
        }
        if (!RouterUtils.isWifiConnected(getActivity())) {
            loadErrorPage(ErrorPage.WIFI_CLOSE);
        } else {
            // The task runs asynchronously, and its result or the timeout's failure report loads
            // either the router URL or the local error page.
            new RouterCheckTask(this).executeCompat(new Void[0]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_router_web, container, false);
        initWebView(rootView);
        initRefreshView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the flag written by onSaveInstanceState, which WifiStateReceiver reads to decide whether
        // to reload.
        if (savedInstanceState != null) {
            this.errorShown = savedInstanceState.getBoolean("mIsErrView");
        }
        // Each time the activity is created, the page is loaded from scratch rather than restored
        // from saved WebView state.
        reloadPage();
        registerWifiReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only this flag is saved; the WebView's history is not.
        outState.putBoolean("mIsErrView", this.errorShown);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (this.webView != null) {
            this.webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (this.webView != null) {
            // destroy frees the WebView, and clearing the field tells reloadPage to build a new
            // one from the next view.
            this.webView.destroy();
            this.webView = null;
        }
        if (this.refreshLayout != null) {
            this.refreshLayout.release();
            this.refreshLayout = null;
        }
        unregisterWifiReceiver();
        super.onDestroyView();
    }
}
