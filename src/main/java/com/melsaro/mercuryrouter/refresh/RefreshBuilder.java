/*
 * Collects the arguments of a RefreshController and passes them to its constructor in build; each
 * setter returns the builder so calls chain.
 */
package com.melsaro.mercuryrouter.refresh;

import android.app.Activity;
import android.view.ViewGroup;

public class RefreshBuilder {
    private Activity activity;
    private int layout;
    private ViewGroup container;
    private RefreshListener listener;

    public static RefreshBuilder create() {
        return new RefreshBuilder();
    }

    public RefreshBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public RefreshBuilder setLayout(int layout) {
        this.layout = layout;
        return this;
    }

    public RefreshBuilder setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public RefreshBuilder setListener(RefreshListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The container must already hold its content as its last child, and activity, container and
     * listener must be set, since the constructor uses them at once.
     */
    public RefreshController build() {
        return new RefreshController(this.activity, this.layout, this.container, this.listener);
    }
}
