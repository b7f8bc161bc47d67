/*
 * Test helpers that open the app's activities through Robolectric the same way the running app
 * does, and build the WebView requests and client lookups the tests need. browser goes through
 * MainActivity.routeUri and the intent it starts. It then uses idleUntil to pump the main looper
 * until the browser has either loaded a URL or shown its blocked page. Tests therefore begin from
 * the state reached after work from other threads has been posted back.
 */
package com.jalralin.tbcpl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Opens the screens as the app does, and feeds their clients the requests WebView would. */
final class Screens {
    /**
     * setup() takes the activity through creation and resume, so views such as homeView already
     * exist when the caller gets it.
     */
    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens BrowserActivity as MainActivity.routeUri does, and waits for the filter lists. */
    static BrowserActivity browser(String url) {
        MainActivity home = home();
        home.routeUri(Uri.parse(url));
        // The shadow records the intent that routeUri starts instead of launching it, so the
        // browser is rebuilt here from that same intent and its extras.
        Intent intent = shadowOf(home).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // A visibility of 0 is View.VISIBLE. A blocked URL shows the blocked page instead of
        // loading, so either outcome ends the wait.
        idleUntil(() -> shadowOf(browser.webView).getLastLoadedUrl() != null || browser.blockedPage.getVisibility() == 0);
        return browser;
    }

    /** Runs the main looper until work posted from other threads has made done true. */
    static void idleUntil(BooleanSupplier done) {
        // The loop allows at most 600 rounds of 10 ms, about six seconds, before the final assert
        // fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Sleeping first gives other threads time to post. Idling then runs whatever they have
            // queued on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static WebViewClient client(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    /**
     * Builds a minimal request for the client hooks: it is never a redirect, the method is always
     * GET, and each request gets its own empty header map.
     */
    static WebResourceRequest request(String url, boolean mainFrame, boolean gesture) {
        Uri uri = Uri.parse(url);
        Map<String, String> headers = new HashMap<>();
        return new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }
}
