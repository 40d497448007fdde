package com.melsaro.mercuryrouter.util;

/**
 * The app's side of the mercury:// commands that RouterLinkHandler takes from the pages.
 */
public interface RouterPageCallback {

    void dismissPanel();

    void onToggle(boolean enabled);

    void requestDelayedReload();
}
