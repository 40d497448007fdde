/*
 * Connects the pull-to-refresh gesture to the fragment. The status label changes at each stage of
 * the gesture and the page reloads on release. A pull is allowed only when the WebView is scrolled
 * to the top and the menu panel is closed.
 */
package com.melsaro.mercuryrouter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melsaro.mercuryrouter.refresh.RefreshListener;

class PullRefreshListener extends RefreshListener {
    private TextView titleView;
    final RouterWebFragment fragment;

    PullRefreshListener(RouterWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReleaseToRefresh() {
        this.titleView.setText(R.string.refresh_release_to_refresh);
    }

    @Override
    public void onPull(float distance) {
        this.titleView.setText(R.string.refresh_pull_to_refresh);
    }

    @Override
    public void bindView(Activity activity, View view) {
        // The label is found here, so bindView must run before any other callback or their setText
        // calls fail on a null view.
        this.titleView = (TextView) view.findViewById(R.id.refresh_textview);
    }

    @Override
    public void onRefresh() {
        this.titleView.setText(R.string.refresh_refreshing);
        this.fragment.reloadPage();
    }

    @Override
    public void onRefreshComplete() {
        this.titleView.setText(R.string.refresh_refresh_complete);
    }

    @Override
    public boolean canRefresh() {
        boolean panelShowing = false;
        MenuPanel panel = ((MainActivity) this.fragment.getActivity()).menuPanel;
        if (panel != null && panel.isShowing()) {
            panelShowing = true;
        }
        boolean atTop = this.fragment.webView != null && this.fragment.webView.getScrollY() <= 0;
        return !panelShowing && atTop;
    }
}
