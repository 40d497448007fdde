/*
 * Posted by WifiStateReceiver to retry reloading the fragment's page after a delay.
 */
package com.melsaro.mercuryrouter;

class RetryReloadRunnable implements Runnable {
    final WifiStateReceiver receiver;

    RetryReloadRunnable(WifiStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        this.receiver.fragment.reloadPage();
    }
}
