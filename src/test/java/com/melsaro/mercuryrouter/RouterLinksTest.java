package com.melsaro.mercuryrouter;

import static com.melsaro.mercuryrouter.RouterTestSupport.awaitLoad;
import static com.melsaro.mercuryrouter.RouterTestSupport.broadcast;
import static com.melsaro.mercuryrouter.RouterTestSupport.fragment;
import static com.melsaro.mercuryrouter.RouterTestSupport.serveRouter;
import static com.melsaro.mercuryrouter.RouterTestSupport.setWifi;
import static com.melsaro.mercuryrouter.RouterTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterLinksTest {
    private static final String ROUTER_URL = "http://127.0.0.2/";
    private HttpServer router;
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    /**
     * awaitLoad with null waits for the first load; the client is read from the WebView's shadow
     * only after that.
     */
    @Before
    public void openRouterPage() throws Exception {
        this.router = serveRouter("127.0.0.2", 200);
        setWifi(State.CONNECTED, "127.0.0.2");
        this.activity = startApp().get();
        this.webView = fragment(this.activity).webView;
        assertEquals(ROUTER_URL, awaitLoad(this.webView, null));
        this.client = shadowOf(this.webView).getWebViewClient();
    }

    @After
    public void stopRouter() {
        this.router.stop(0);
    }

    @Test
    public void toggleAndPanelLinks() {
        WifiManager wifiManager = (WifiManager) this.activity.getSystemService(Context.WIFI_SERVICE);
        // The command is consumed (true) and switches Wi-Fi off even with the panel hidden.
        assertTrue(this.client.shouldOverrideUrlLoading(this.webView, "mercury://#toggle=false"));
        assertFalse(wifiManager.isWifiEnabled());

        // With the panel showing, the link goes through the panel's switch.
        this.activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The toggle=true link checks the panel's switch, and the switch's listener turns Wi-Fi
        // on.
        this.client.shouldOverrideUrlLoading(this.webView, "mercury://#toggle=true");
        assertTrue(((CompoundButton) this.activity.findViewById(R.id.menu_wifiSwitch)).isChecked());
        assertTrue(wifiManager.isWifiEnabled());

        // Hides the panel without loading a page, so the last load is still the router page.
        this.client.shouldOverrideUrlLoading(this.webView, "mercury://#dismisspanel");
        assertFalse(this.activity.menuPanel.isShowing());
        assertEquals(ROUTER_URL, shadowOf(this.webView).getLastLoadedUrl());
    }

    @Test
    public void reloadLinks() throws Exception {
        // Wi-Fi goes off without a broadcast, so nothing reacts until the delayed reload.
        setWifi(State.DISCONNECTED, "127.0.0.2");
        this.client.shouldOverrideUrlLoading(this.webView, "mercury://#delayreload");
        // Wi-Fi broadcasts wait for the delayed reload.
        broadcast(State.DISCONNECTED);
        assertEquals(ROUTER_URL, shadowOf(this.webView).getLastLoadedUrl());
        // Five seconds of main-looper time lets the delayed reload run; it finds Wi-Fi off and
        // loads the Wi-Fi page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ErrorPage.WIFI_CLOSE.getUrl(), shadowOf(this.webView).getLastLoadedUrl());

        this.webView.loadUrl(ROUTER_URL);
        // reloadpage matches none of the three commands that RouterLinkHandler.handleUrl checks;
        // the test expects the Wi-Fi page to be the last load afterwards.
        this.client.shouldOverrideUrlLoading(this.webView, "mercury://#reloadpage");
        assertEquals(ErrorPage.WIFI_CLOSE.getUrl(), shadowOf(this.webView).getLastLoadedUrl());
    }

    @Test
    public void otherHostsOpenInTheBrowser() {
        // An http or https host other than the DHCP gateway opens outside the app through an
        // ACTION_VIEW intent, and the link is consumed.
        assertTrue(this.client.shouldOverrideUrlLoading(this.webView, "https://example.com/help"));
        Intent intent = shadowOf(this.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/help", intent.getDataString());

        // A page on the gateway's host: the test expects the WebView to load it and no activity to
        // start.
        this.client.shouldOverrideUrlLoading(this.webView, ROUTER_URL + "status.html");
        assertEquals(ROUTER_URL + "status.html", shadowOf(this.webView).getLastLoadedUrl());
        assertEquals(null, shadowOf(this.activity).getNextStartedActivity());
    }
}
