package com.melsaro.mercuryrouter;

import android.net.NetworkInfo.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric with Wi-Fi connected to the stand-in router on 127.0.0.1 and
 * prints what the WebView loaded (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class RouterLauncher {

    @Test
    public void start() throws Exception {
        RouterTestSupport.setWifi(State.CONNECTED, "127.0.0.1");
        MainActivity activity = RouterTestSupport.startApp().get();
        String url = RouterTestSupport.awaitLoad(RouterTestSupport.fragment(activity).webView, null);
        System.out.println("WebView loaded: " + url);
        System.out.println("Error page shown: " + ErrorPage.isErrorUrl(url));
    }
}
