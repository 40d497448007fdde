/*
 * Drives a horizontal progress bar from WebView load progress. The bar fades in when a load begins
 * and fades out when it completes, and console messages get the default handling unchanged.
 */
package com.melsaro.mercuryrouter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class ProgressChromeClient extends WebChromeClient {
    final RouterWebFragment fragment;
    private final Animation fadeIn;
    private final Animation fadeOut;
    private final ProgressBar progressBar;

    public ProgressChromeClient(RouterWebFragment fragment, View view) {
        this.fragment = fragment;
        // The bar must be in the view passed in; otherwise the lookup returns null and the setMax
        // call below throws.
        this.progressBar = (ProgressBar) view.findViewById(R.id.routerWeb_progressBar_horizontal);
        // WebView progress runs from 0 to 100, so a max of 100 lets onProgressChanged treat getMax
        // as a finished page.
        this.progressBar.setMax(100);
        this.progressBar.setIndeterminate(false);
        // Both animations are loaded once and reused on every progress change. getActivity must be
        // non-null here, so the client has to be built while the fragment is attached.
        this.fadeIn = AnimationUtils.loadAnimation(fragment.getActivity(), android.R.anim.fade_in);
        this.fadeIn.setDuration(1000);
        this.fadeOut = AnimationUtils.loadAnimation(fragment.getActivity(), android.R.anim.fade_out);
        this.fadeOut.setDuration(1000);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * The value is read back after setProgress, which clamps it to 0..max. At 0, or below 100 on a
     * hidden bar, the bar fades in; at 100 it fades out and hides; other values only move the bar.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        this.progressBar.setProgress(newProgress);
        if (this.progressBar.getProgress() == 0 || (this.progressBar.getProgress() < this.progressBar.getMax()
                && this.progressBar.getVisibility() != View.VISIBLE)) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.startAnimation(this.fadeIn);
        } else if (this.progressBar.getProgress() == this.progressBar.getMax()) {
            // Hiding the bar right after the fade-out starts leaves it invisible when the page
            // finishes, so the next load's visibility check fades it in again.
            this.progressBar.startAnimation(this.fadeOut);
            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
