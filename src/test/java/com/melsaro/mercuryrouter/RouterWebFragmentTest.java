/*
 * Tests how RouterWebFragment probes the router and picks a page. A 2xx answer gives the router
 * page, a failed probe, another status or a probe that hangs gives the local error page, and Wi-Fi
 * off gives the Wi-Fi page. It also checks load errors, auth requests, page timeouts, the error
 * flag across recreation and the progress bar. Routers are sockets or servers on loopback
 * addresses, and the main looper is run by hand.
 */
package com.melsaro.mercuryrouter;

import static com.melsaro.mercuryrouter.RouterTestSupport.awaitLoad;
import static com.melsaro.mercuryrouter.RouterTestSupport.fragment;
import static com.melsaro.mercuryrouter.RouterTestSupport.serveRouter;
import static com.melsaro.mercuryrouter.RouterTestSupport.setWifi;
import static com.melsaro.mercuryrouter.RouterTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RouterWebFragmentTest {
    private static final String LOCAL_ERROR = ErrorPage.LOCAL_ERROR.getUrl();

    @Test
    public void probeLoadsTheRouterPage() throws Exception {
        // The router answers once the menu panel is open, and again once a screen is left.
        try (ServerSocket router = new ServerSocket()) {
            // Bound but not yet accepting, so the probe's connection waits in the backlog until
            // answer is called.
            router.bind(new InetSocketAddress("127.0.0.2", 80));
            setWifi(State.CONNECTED, "127.0.0.2");
            MainActivity activity = startApp().get();
            // Showing the panel first checks that the loaded router page hides it.
            activity.menuPanel.setVisibility(View.VISIBLE);
            answer(router);
            RouterWebFragment fragment = fragment(activity);
            assertEquals("http://127.0.0.2/", awaitLoad(fragment.webView, null));
            assertFalse(fragment.errorShown);
            assertFalse(activity.menuPanel.isShowing());
            // The router page clears the WebView history once it finishes.
            assertTrue(shadowOf(fragment.webView).wasClearHistoryCalled());

            // A second app's probe is answered after its activity is destroyed. The looper then
            // runs for about half a second, 20 times 25 ms, and the test passes only if handling
            // that late result throws nothing.
            startApp().pause().stop().destroy();
            answer(router);
            for (int i = 0; i < 20; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Serves one connection: it reads the request in a single read of up to 4096 bytes and writes
     * a bare HTTP/1.0 200 with body "ok". No length is sent, so closing the socket ends the body.
     */
    private static void answer(ServerSocket router) throws Exception {
        try (Socket probe = router.accept()) {
            probe.getInputStream().read(new byte[4096]);
            probe.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nok".getBytes());
        }
    }

    @Test
    public void failedProbesLoadTheLocalErrorPage() throws Exception {
        setWifi(State.CONNECTED, "127.0.0.3");
        RouterWebFragment unreached = fragment(startApp().get());
        assertEquals(LOCAL_ERROR, awaitLoad(unreached.webView, null));
        assertTrue(unreached.errorShown);

        // A 404 is not 2xx, so the router page is not loaded either.
        HttpServer router = serveRouter("127.0.0.2", 404);
        try {
            setWifi(State.CONNECTED, "127.0.0.2");
            assertEquals(LOCAL_ERROR, awaitLoad(fragment(startApp().get()).webView, null));
        } finally {
            router.stop(0);
        }

        // A router that takes the connection and never answers: the probe times out.
        try (ServerSocket silent = new ServerSocket()) {
            // Never accepted, so the connection is made but no answer ever comes.
            silent.bind(new InetSocketAddress("127.0.0.4", 80));
            setWifi(State.CONNECTED, "127.0.0.4");
            WebView webView = fragment(startApp().get()).webView;
            // Before the timeout nothing has been loaded.
            assertEquals(null, shadowOf(webView).getLastLoadedUrl());
            // 30 seconds of main-looper time, equal to TimeoutTimer's 30000 ms, ends the wait with
            // the local error page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(LOCAL_ERROR, shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void wifiOffShowsTheWifiPage() throws Exception {
        setWifi(State.DISCONNECTED, "127.0.0.2");
        RouterWebFragment fragment = fragment(startApp().get());
        assertEquals(ErrorPage.WIFI_CLOSE.getUrl(), shadowOf(fragment.webView).getLastLoadedUrl());
        assertTrue(fragment.errorShown);
    }

    @Test
    public void loadErrorsAuthAndTimeoutShowTheLocalErrorPage() throws Exception {
        setWifi(State.DISCONNECTED, "127.0.0.2");
        WebView webView = fragment(startApp().get()).webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // From here on, loadUrl runs no client callbacks, so the test calls them itself.
        shadowOf(webView).performNoPageLoadClientCallbacks();

        // A host lookup error shows the local error page.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", "http://127.0.0.2/");
        assertEquals(LOCAL_ERROR, shadowOf(webView).getLastLoadedUrl());

        webView.loadUrl("http://127.0.0.2/");
        // The router asking for a login is treated as an error too.
        client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler(), "127.0.0.2", "router");
        assertEquals(LOCAL_ERROR, shadowOf(webView).getLastLoadedUrl());

        // A page that starts and never finishes.
        webView.loadUrl("http://127.0.0.2/");
        // The page starts and never finishes; 30 seconds later the local error page replaces it.
        client.onPageStarted(webView, "http://127.0.0.2/", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(LOCAL_ERROR, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void errorStateIsKeptAcrossRecreation() throws Exception {
        setWifi(State.DISCONNECTED, "127.0.0.2");
        ActivityController<MainActivity> controller = startApp();
        // errorShown must survive recreation of the activity.
        controller.recreate();
        assertTrue(fragment(controller.get()).errorShown);
    }

    @Test
    public void progressBarShowsWhileThePageLoads() throws Exception {
        setWifi(State.DISCONNECTED, "127.0.0.2");
        MainActivity activity = startApp().get();
        WebView webView = fragment(activity).webView;
        View progressBar = activity.findViewById(R.id.routerWeb_progressBar_horizontal);
        // Progress 0 shows the bar, and 100 hides it as INVISIBLE rather than GONE.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 0);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }
}
