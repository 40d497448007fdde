package com.melsaro.mercuryrouter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

/**
 * Finds the router and reads or changes the Wi-Fi state.
 */
public final class RouterUtils {

    private RouterUtils() {
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static NetworkInfo getWifiInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * The router is the Wi-Fi's DHCP gateway; null when there is none.
     */
    public static String getRouterUrl(Context context) {
        DhcpInfo dhcpInfo = getWifiManager(context).getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return null;
        }
        return "http://" + Formatter.formatIpAddress(dhcpInfo.gateway) + "/";
    }

    public static boolean isWifiConnected(Context context) {
        return getWifiInfo(context).isConnected();
    }

    /**
     * True once the Wi-Fi is connected or disconnected, false while it is in between.
     */
    public static boolean isReady(Context context) {
        State state = getWifiInfo(context).getState();
        return state == State.CONNECTED || state == State.DISCONNECTED;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static void handleToggle(Context context, boolean enabled) {
        getWifiManager(context).setWifiEnabled(enabled);
    }
}
