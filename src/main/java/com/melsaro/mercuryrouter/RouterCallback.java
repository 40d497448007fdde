/*
 * Carries out page callback requests: hiding the menu panel, applying a toggle through the panel
 * when it is showing or through RouterUtils otherwise, and scheduling a reload.
 */
package com.melsaro.mercuryrouter;

import com.melsaro.mercuryrouter.util.RouterPageCallback;
import com.melsaro.mercuryrouter.util.RouterUtils;

class RouterCallback implements RouterPageCallback {
    private MenuPanel panel;
    final RouterWebViewClient client;

    RouterCallback(RouterWebViewClient client) {
        this.client = client;
        // The panel is read once here, so a panel the activity creates later is not seen.
        this.panel = ((MainActivity) this.client.fragment.getActivity()).menuPanel;
    }

    @Override
    public void dismissPanel() {
        if (this.panel != null) {
            this.panel.hide();
        }
    }

    @Override
    public void onToggle(boolean enabled) {
        if (this.panel == null || !this.panel.isShowing()) {
            RouterUtils.handleToggle(this.client.fragment.getActivity(), enabled);
        } else {
            this.panel.toggle(enabled);
        }
    }

    @Override
    public void requestDelayedReload() {
        if (this.client.fragment.wifiReceiver != null) {
            // Both waits are five seconds, so Wi-Fi broadcasts are ignored while the delayed
            // reload is pending.
            this.client.fragment.wifiReceiver.startTimeout(5);
        }
        if (this.client.fragment.getView() != null) {
            this.client.fragment.getView().postDelayed(new ReloadRunnable(this), 5000);
        }
    }
}
