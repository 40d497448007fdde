package com.melsaro.mercuryrouter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Drives the app as a device would: the Wi-Fi state, the router on a loopback address of this
 * machine, and page loads that finish.
 */
final class RouterTestSupport {

    static NetworkInfo wifiInfo(State state) {
        DetailedState detailed = state == State.CONNECTED ? DetailedState.CONNECTED : DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    /** Sets the Wi-Fi state; the DHCP gateway, the router, is at the given address. */
    static void setWifi(State state, String gateway) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo(state));
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = ByteBuffer.wrap(InetAddress.getByName(gateway).getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
    }

    /** Sends the broadcast that the system sends when the Wi-Fi state changes. */
    static void broadcast(State state) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiInfo(state));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in router page, answered with the given status on port 80 of the address. */
    static HttpServer serveRouter(String address, int status) throws Exception {
        byte[] page = Files.readAllBytes(Paths.get("stubs/router/index.html"));
        HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Starts MainActivity; from then on each load runs the WebView client's callbacks. */
    static ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = fragment(controller.get()).webView;
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        String firstUrl = shadowOf(webView).getLastLoadedUrl();
        if (firstUrl != null) {
            // The first load went before the callbacks were on: load it once more.
            webView.loadUrl(firstUrl);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static RouterWebFragment fragment(MainActivity activity) {
        return (RouterWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Lets the main looper run until the WebView loads a URL other than the given one. */
    static String awaitLoad(WebView webView, String previousUrl) throws InterruptedException {
        for (int i = 0; i < 400 && Objects.equals(shadowOf(webView).getLastLoadedUrl(), previousUrl); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(webView).getLastLoadedUrl();
    }
}
