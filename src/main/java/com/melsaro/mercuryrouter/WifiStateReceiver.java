/*
 * Reacts to Wi-Fi network state broadcasts. A new connection reloads the page when an error page
 * is showing, and a lost connection shows the Wi-Fi error page. Broadcasts are ignored within a
 * millisecond of markEventTime or within the span set by startTimeout. Repeated states are dropped
 * by comparing against the last known connection state.
 */
package com.melsaro.mercuryrouter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import com.melsaro.mercuryrouter.util.RouterUtils;

class WifiStateReceiver extends BroadcastReceiver {
    private long lastEventNanos;
    private long lastStartMillis;
    /**
     * Starts at 0, so isWithinTimeout stays false until startTimeout is called.
     */
    private long timeoutMillis;
    private boolean wifiConnected;
    final RouterWebFragment fragment;

    WifiStateReceiver(RouterWebFragment fragment) {
        this.fragment = fragment;
        // The first value comes from the current connection, so a first CONNECTED broadcast while
        // already connected is dropped.
        this.wifiConnected = RouterUtils.isWifiConnected(this.fragment.getActivity());
    }

    // Repeated CONNECTED or DISCONNECTED events are reported as UNKNOWN.
    private State resolveState(Intent intent) {
        State state = extractState(intent);
        // For example, CONNECTED followed by CONNECTED yields CONNECTED, then UNKNOWN. Other
        // states such as CONNECTING pass through unchanged, and onReceive ignores them.
        switch (state) {
            case CONNECTED:
                if (this.wifiConnected) {
                    state = State.UNKNOWN;
                    break;
                } else {
                    this.wifiConnected = true;
                    break;
                }
            case DISCONNECTED:
                if (this.wifiConnected) {
                    this.wifiConnected = false;
                    break;
                }
                state = State.UNKNOWN;
                break;
        }
        return state;
    }

    private State extractState(Intent intent) {
        if (!intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            return State.UNKNOWN;
        }
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        return networkInfo != null ? networkInfo.getState() : State.UNKNOWN;
    }

    private void reloadIfAllowed() {
        if (this.fragment.errorShown) {
            if (RouterUtils.isReady(this.fragment.getActivity())) {
                this.fragment.reloadPage();
            } else if (this.fragment.getView() != null) {
                // When the device is not ready, the reload is retried once after 3.5 seconds
                // through RetryReloadRunnable, which reloads without checking readiness again.
                this.fragment.getView().postDelayed(new RetryReloadRunnable(this), 3500);
            }
        }
    }

    private void showWifiErrorPage() {
        // Skipped when an error page is already showing, so the Wi-Fi page does not replace it.
        if (!this.fragment.errorShown && RouterUtils.isReady(this.fragment.getActivity())) {
            this.fragment.loadErrorPage(ErrorPage.WIFI_CLOSE);
        }
    }

    private boolean isWithinDebounce() {
        return System.nanoTime() - this.lastEventNanos < 1000000;
    }

    private boolean isWithinTimeout() {
        return System.currentTimeMillis() - this.lastStartMillis < this.timeoutMillis;
    }

    public void markEventTime() {
        this.lastEventNanos = System.nanoTime();
    }

    public void startTimeout(int seconds) {
        this.timeoutMillis = seconds * 1000;
        this.lastStartMillis = System.currentTimeMillis();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A suppressed broadcast never reaches resolveState, so it does not update the stored
        // Wi-Fi state.
        if (!isWithinDebounce() && !isWithinTimeout()) {
            switch (resolveState(intent)) {
                case CONNECTED:
                    reloadIfAllowed();
                    return;
                case DISCONNECTED:
                    showWifiErrorPage();
                    return;
                default:
                    return;
            }
        }
    }
}
