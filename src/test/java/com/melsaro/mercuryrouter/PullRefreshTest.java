/*
 * Tests pull-to-refresh on the router WebView. After the router page loads, Wi-Fi is set off, and
 * pulls of different lengths are checked against the URL last loaded and the header's text and
 * visibility.
 */
package com.melsaro.mercuryrouter;

import static com.melsaro.mercuryrouter.RouterTestSupport.awaitLoad;
import static com.melsaro.mercuryrouter.RouterTestSupport.fragment;
import static com.melsaro.mercuryrouter.RouterTestSupport.serveRouter;
import static com.melsaro.mercuryrouter.RouterTestSupport.setWifi;
import static com.melsaro.mercuryrouter.RouterTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshTest {

    /**
     * Down at y 10, one move by distance, then up, then the main looper runs what they posted. 20
     * px stays under the 80 dp threshold and 300 px reaches it for any density above 0.25 and up
     * to 3.75.
     */
    private static void pull(WebView webView, float distance) {
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullPastTheThresholdReloadsThePage() throws Exception {
        HttpServer router = serveRouter("127.0.0.2", 200);
        MainActivity activity;
        try {
            setWifi(State.CONNECTED, "127.0.0.2");
            activity = startApp().get();
            assertEquals("http://127.0.0.2/", awaitLoad(fragment(activity).webView, null));
        } finally {
            // The router only serves the first load; later loads cannot reach it.
            router.stop(0);
        }
        // With Wi-Fi off, the reload shows the Wi-Fi page at once.
        setWifi(State.DISCONNECTED, "127.0.0.2");
        WebView webView = fragment(activity).webView;
        TextView header = (TextView) activity.findViewById(R.id.refresh_textview);

        // With the menu panel showing, a full pull must load nothing and leave the header hidden.
        activity.menuPanel.setVisibility(View.VISIBLE);
        pull(webView, 300);
        assertEquals("http://127.0.0.2/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, header.getVisibility());

        activity.menuPanel.hide();
        // A short pull only updates the header text.
        pull(webView, 20);
        assertEquals(activity.getString(R.string.refresh_pull_to_refresh), header.getText().toString());
        assertEquals("http://127.0.0.2/", shadowOf(webView).getLastLoadedUrl());

        // With the panel hidden, a full pull reloads, and because Wi-Fi is off that load is the
        // Wi-Fi page; afterwards the header reads complete and is hidden.
        pull(webView, 300);
        assertEquals(ErrorPage.WIFI_CLOSE.getUrl(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.refresh_refresh_complete), header.getText().toString());
        assertEquals(View.GONE, header.getVisibility());
    }
}
