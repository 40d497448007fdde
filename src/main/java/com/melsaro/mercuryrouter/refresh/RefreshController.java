/*
 * Watches touches on the container's content and drives a RefreshListener. A short pull from the
 * top calls onPull, crossing the threshold calls onReleaseToRefresh, and releasing past it calls
 * onRefresh if canRefresh allows. refreshing stays set until finishRefreshing, which blocks new
 * pulls and keeps the header shown meanwhile.
 */
package com.melsaro.mercuryrouter.refresh;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pull to refresh: the header layout goes on top of the container, and a downward pull on the
 * container's last child, the content, while it is scrolled to its top shows it.
 */
public class RefreshController implements View.OnTouchListener {
    private static final int THRESHOLD_DP = 80;
    private final ViewGroup container;
    private final View content;
    private final View header;
    private final RefreshListener listener;
    private final float threshold;
    private boolean pulling;
    private boolean pastThreshold;
    private boolean refreshing;
    private float startY;

    RefreshController(Activity activity, int layout, ViewGroup container, RefreshListener listener) {
        this.container = container;
        this.listener = listener;
        // Read before the header is added at index 0, so this is the content as it was at
        // construction.
        this.content = container.getChildAt(container.getChildCount() - 1);
        this.header = LayoutInflater.from(activity).inflate(layout, container, false);
        this.header.setVisibility(View.GONE);
        container.addView(this.header, 0);
        // 80 dp in pixels; at density 2 the pull must reach 160 px.
        this.threshold = THRESHOLD_DP * activity.getResources().getDisplayMetrics().density;
        listener.bindView(activity, this.header);
        this.content.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pull only starts from the top of the content and never during a refresh.
                this.pulling = !this.refreshing && view.getScrollY() <= 0;
                this.pastThreshold = false;
                this.startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getY() - this.startY;
                if (this.pulling && distance > 0) {
                    this.header.setVisibility(View.VISIBLE);
                    if (distance < this.threshold) {
                        this.listener.onPull(distance);
                    } else if (!this.pastThreshold) {
                        this.listener.onReleaseToRefresh();
                    }
                    // Set after the branch, so onReleaseToRefresh fires once per crossing; moving
                    // back under the threshold calls onPull again and re-arms it.
                    this.pastThreshold = distance >= this.threshold;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is treated like UP, so a cancelled gesture past the threshold still
                // refreshes.
                if (this.pulling && this.pastThreshold && this.listener.canRefresh()) {
                    this.refreshing = true;
                    this.listener.onRefresh();
                } else if (!this.refreshing) {
                    this.header.setVisibility(View.GONE);
                }
                this.pulling = false;
                break;
        }
        // Returning false lets the content handle every event as well, so it still scrolls.
        return false;
    }

    /**
     * onRefreshComplete only follows a refresh that started, but the header is hidden either way.
     */
    public void finishRefreshing() {
        if (this.refreshing) {
            this.refreshing = false;
            this.listener.onRefreshComplete();
        }
        this.header.setVisibility(View.GONE);
    }

    public void release() {
        this.content.setOnTouchListener(null);
        this.container.removeView(this.header);
    }
}
