/*
 * Drives BrowserActivity under Robolectric to check blocking at two points: the URL the screen
 * starts with, and each request its WebViewClient is asked to intercept. Screens helpers build the
 * activity, fetch its client and make requests. The main looper is idled so that posted UI work
 * and the one-second badge refresh run.
 */
package com.jalralin.tbcpl;

import static com.jalralin.tbcpl.Screens.browser;
import static com.jalralin.tbcpl.Screens.client;
import static com.jalralin.tbcpl.Screens.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.blocker.Preferences;

@RunWith(RobolectricTestRunner.class)
public class BrowserBlockingTest {
    @Test
    public void plainSiteLoadsAndAdultSiteShowsBlockedPage() {
        BrowserActivity plain = browser("https://news.example/a");
        assertEquals("https://news.example/a", shadowOf(plain.webView).getLastLoadedUrl());
        // 8 is View.GONE, so a plain site keeps the blocked page hidden.
        assertEquals(8, plain.blockedPage.getVisibility());

        // The list covers a listed host, a blocked top-level domain, a keyword in the host and a
        // keyword in the path.
        for (String url : new String[]{"https://www.xvideos.com/v/1", "https://clips.xxx/", "https://pornlist.example/", "https://news.example/tags/adult.html"}) {
            BrowserActivity adult = browser(url);
            assertEquals(url, 0, adult.blockedPage.getVisibility());
            // 0 is View.VISIBLE, and a blocked start URL never reaches loadUrl.
            assertNull(url, shadowOf(adult.webView).getLastLoadedUrl());
        }
        // The blocked page names the base domain, without the www label.
        assertEquals("xvideos.com", browser("https://www.xvideos.com/v/1").blockedHost.getText().toString());
    }

    @Test
    public void interceptAnswersEmptyForAdultAndAdHosts() throws Exception {
        BrowserActivity browser = browser("https://news.example/a");
        WebViewClient client = client(browser.webView);

        // A request to an adult host with the second request flag false gets an empty body, but
        // the blocked page stays hidden.
        WebResourceResponse adult = client.shouldInterceptRequest(browser.webView, request("https://cdn.xhamster.com/v.mp4", false, false));
        assertEquals(0, adult.getData().available());
        assertEquals(8, browser.blockedPage.getVisibility());
        // With that flag true, the blocked page appears only after the main looper runs the posted
        // work.
        client.shouldInterceptRequest(browser.webView, request("https://xhamster.com/", true, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, browser.blockedPage.getVisibility());
        assertEquals("xhamster.com", browser.blockedHost.getText().toString());

        WebResourceResponse ad = client.shouldInterceptRequest(browser.webView, request("https://pagead2.googlesyndication.com/ad.js", false, false));
        assertEquals(0, ad.getData().available());
        // Only the ad request moves blockedCount and the saved ads counter; the adult requests
        // above do not.
        assertEquals(1, browser.blockedCount.get());
        assertEquals(1L, Preferences.adsBlocked);
        // The badge is refreshed by the repeating one-second check, so the new count shows only
        // after a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("\uD83D\uDEE1 1", browser.badge.getText().toString());
        client.shouldInterceptRequest(browser.webView, request("https://ads.example/b.js", false, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("\uD83D\uDEE1 2", browser.badge.getText().toString());

        // Same-site requests, a listed ad host used as labels of another domain, and data: URIs
        // all return null, which lets the WebView load them normally.
        assertNull(client.shouldInterceptRequest(browser.webView, request("https://cdn.news.example/app.js", false, false)));
        assertNull(client.shouldInterceptRequest(browser.webView, request("https://googlesyndication.com.news.example/a.js", false, false)));
        assertNull(client.shouldInterceptRequest(browser.webView, request("data:text/plain,porn", false, false)));

        // commit writes at once, so the next screen built reads blocking as off.
        Preferences.prefs.edit().putBoolean("blockingEnabled", false).commit();
        BrowserActivity off = browser("https://news.example/a");
        // With blocking off, ad requests pass and nothing is counted.
        assertNull(client(off.webView).shouldInterceptRequest(off.webView, request("https://ads.example/ad.js", false, false)));
        assertEquals(0, off.blockedCount.get());
    }
}
