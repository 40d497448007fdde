package com.melsaro.mercuryrouter.refresh;

import android.app.Activity;
import android.view.View;

/**
 * Told of each pull state by RefreshController. bindView comes first, with the header view.
 */
public abstract class RefreshListener {

    public abstract void bindView(Activity activity, View view);

    public abstract void onPull(float distance);

    public abstract void onReleaseToRefresh();

    public abstract void onRefresh();

    public abstract void onRefreshComplete();

    public abstract boolean canRefresh();
}
