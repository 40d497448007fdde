/*
 * Drives the Wi-Fi receiver through one running app, which starts on a connected network with no
 * router reachable; each broadcast's effect is read from the WebView's last loaded URL, so every
 * step depends on the state left by earlier ones.
 */
package com.melsaro.mercuryrouter;

import static com.melsaro.mercuryrouter.RouterTestSupport.awaitLoad;
import static com.melsaro.mercuryrouter.RouterTestSupport.broadcast;
import static com.melsaro.mercuryrouter.RouterTestSupport.fragment;
import static com.melsaro.mercuryrouter.RouterTestSupport.serveRouter;
import static com.melsaro.mercuryrouter.RouterTestSupport.setWifi;
import static com.melsaro.mercuryrouter.RouterTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo.State;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiStateReceiverTest {

    @Test
    public void wifiBroadcastsReloadOrShowTheWifiPage() throws Exception {
        String localError = ErrorPage.LOCAL_ERROR.getUrl();
        setWifi(State.CONNECTED, "127.0.0.3");
        WebView webView = fragment(startApp().get()).webView;
        assertEquals(localError, awaitLoad(webView, null));

        // A repeated state is ignored: taken, its reload would show the Wi-Fi page at once.
        setWifi(State.DISCONNECTED, "127.0.0.3");
        broadcast(State.CONNECTED);
        assertEquals(localError, shadowOf(webView).getLastLoadedUrl());
        // The Wi-Fi page does not replace an error page that is up.
        broadcast(State.DISCONNECTED);
        assertEquals(localError, shadowOf(webView).getLastLoadedUrl());

        HttpServer router = serveRouter("127.0.0.2", 200);
        try {
            setWifi(State.CONNECTED, "127.0.0.2");
            // DISCONNECTED to CONNECTED is a new state, so this broadcast reloads the router
            // address.
            broadcast(State.CONNECTED);
            assertEquals("http://127.0.0.2/", awaitLoad(webView, localError));
        } finally {
            // Stopped in finally so the server is shut down even when the assertion fails.
            router.stop(0);
        }
        setWifi(State.DISCONNECTED, "127.0.0.2");
        // With the router page up instead of an error page, a disconnect now shows the Wi-Fi close
        // page.
        broadcast(State.DISCONNECTED);
        assertEquals(ErrorPage.WIFI_CLOSE.getUrl(), shadowOf(webView).getLastLoadedUrl());
    }
}
