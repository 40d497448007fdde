/*
 * Posted by RouterCallback to reload the fragment's page after a delay.
 */
package com.melsaro.mercuryrouter;

class ReloadRunnable implements Runnable {
    final RouterCallback callback;

    ReloadRunnable(RouterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.client.fragment.reloadPage();
    }
}
