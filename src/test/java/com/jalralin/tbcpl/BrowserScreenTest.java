/*
 * Exercises the browser screen's behaviour under Robolectric: pop-up windows, redirects and
 * app-scheme links, the blocked page's buttons with back presses, and the navigation bar. The
 * helpers fake a pop-up by driving onCreateWindow and the new WebView's first URL. They also seed
 * the shadow back history and look views up by text or content description. Assertions read the
 * shadow WebView's last loaded URL and call counts, plus the toast, badge and blocked-page views.
 */
package com.jalralin.tbcpl;

import static com.jalralin.tbcpl.Screens.browser;
import static com.jalralin.tbcpl.Screens.client;
import static com.jalralin.tbcpl.Screens.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {
    /**
     * Runs every task now due on the main looper, such as a pop-up's posted teardown.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chrome client's onCreateWindow, then the pop-up WebView's first URL. */
    static void popup(BrowserActivity browser, boolean gesture, String url) {
        // The transport travels in the message's obj field, and onCreateWindow must return true to
        // claim the new window.
        WebView.WebViewTransport transport = browser.webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        assertTrue(browser.chrome.onCreateWindow(browser.webView, false, gesture, message));
        // The chrome client puts the pop-up WebView it created into the transport.
        WebView popup = transport.getWebView();
        // The pop-up's first navigation must be swallowed in every case this helper drives,
        // whether it then opens in the main view or is blocked.
        assertTrue(client(popup).shouldOverrideUrlLoading(popup, request(url, true, gesture)));
        // After idling, the pop-up WebView must have been destroyed.
        idle();
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }

    static void history(BrowserActivity browser, String... urls) {
        for (String url : urls) {
            // Adds entries to the shadow WebView's history, so the screen sees earlier pages to go
            // back to.
            shadowOf(browser.webView).pushEntryToHistory(url);
        }
    }

    static View button(BrowserActivity browser, String description) {
        return find(browser, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    }

    static View find(BrowserActivity browser, String text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        browser.getWindow().getDecorView().findViewsWithText(found, text, flags);
        // Takes the first match and throws when nothing matches.
        return found.get(0);
    }

    @Test
    public void popUps() {
        BrowserActivity browser = browser("https://news.example/a");
        // A pop-up made with a gesture to the same site, with or without www, opens in the main
        // view and shows no toast.
        popup(browser, true, "https://www.news.example/b");
        assertEquals("https://www.news.example/b", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals(8, browser.toastLayout.getVisibility());

        // Without a user gesture, even a same-site pop-up is blocked.
        popup(browser, false, "https://news.example/c");
        assertEquals("Blocked pop-up to news.example", browser.toastText.getText().toString());
        // With a gesture, a pop-up to another site is blocked, and the toast names the full host,
        // not the base domain.
        popup(browser, true, "https://ads.other.example/win");
        assertEquals("Blocked pop-up to ads.other.example", browser.toastText.getText().toString());
        assertEquals(0, browser.toastLayout.getVisibility());
        // Neither blocked pop-up reached the main view, so its last load is still the allowed one.
        assertEquals("https://www.news.example/b", shadowOf(browser.webView).getLastLoadedUrl());
        // The toast hides itself by 3.5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(8, browser.toastLayout.getVisibility());
        // Both blocked pop-ups count on the badge; the allowed one does not.
        assertEquals("\uD83D\uDEE1 2", browser.badge.getText().toString());

        // The toast's open button loads the last blocked URL into the main view.
        browser.toastOpen.performClick();
        assertEquals("https://ads.other.example/win", shadowOf(browser.webView).getLastLoadedUrl());
        WebViewClient client = client(browser.webView);
        client.onPageFinished(browser.webView, "https://news.example/a");
        // After the page finishes, navigating to the URL opened from the toast is allowed, and
        // lastUrl is null by then.
        assertFalse(client.shouldOverrideUrlLoading(browser.webView, request("https://ads.other.example/win", true, false)));
        assertNull(browser.lastUrl);

        // A pop-up to an adult host shows the blocked page on the main screen.
        popup(browser, true, "https://xhamster.com/");
        assertEquals(0, browser.blockedPage.getVisibility());
    }

    @Test
    public void redirectsAndAppSchemes() {
        BrowserActivity browser = browser("https://news.example/a");
        WebViewClient client = client(browser.webView);
        // Before onPageFinished a cross-site main-frame navigation passes; after it, the same kind
        // of navigation is blocked.
        assertFalse(client.shouldOverrideUrlLoading(browser.webView, request("https://other.example/", true, false)));
        client.onPageFinished(browser.webView, "https://news.example/a");

        assertTrue(client.shouldOverrideUrlLoading(browser.webView, request("https://www.other.example/", true, false)));
        assertEquals("Blocked redirect to other.example", browser.toastText.getText().toString());
        // A subdomain of the current site is not treated as a redirect.
        assertFalse(client.shouldOverrideUrlLoading(browser.webView, request("https://m.news.example/", true, false)));
        // A cross-site navigation with a user gesture is allowed.
        assertFalse(client.shouldOverrideUrlLoading(browser.webView, request("https://other.example/", true, true)));
        // A non-main-frame load to another site is not blocked.
        assertFalse(client.shouldOverrideUrlLoading(browser.webView, request("https://other.example/frame", false, false)));

        // intent: links are blocked, and the toast hides its open button.
        assertTrue(client.shouldOverrideUrlLoading(browser.webView, request("intent://scan#Intent;scheme=app;end", true, false)));
        assertEquals("Blocked app redirect (intent:)", browser.toastText.getText().toString());
        assertEquals(8, browser.toastOpen.getVisibility());
        // Without a gesture, a mailto link is swallowed and no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(browser.webView, request("mailto:a@news.example", true, false)));
        assertNull(shadowOf(browser).getNextStartedActivity());
        // With a gesture, the link goes to the system as an ACTION_VIEW intent carrying the
        // original URI.
        assertTrue(client.shouldOverrideUrlLoading(browser.webView, request("mailto:a@news.example", true, true)));
        Intent mail = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:a@news.example", mail.getDataString());
    }

    @Test
    public void blockedPageButtonsAndBackPresses() {
        // With no history behind a blocked start page, Go back finishes the activity.
        BrowserActivity browser = browser("https://xvideos.com/");
        find(browser, "Go back", View.FIND_VIEWS_WITH_TEXT).performClick();
        assertTrue(browser.isFinishing());

        browser = browser("https://news.example/a");
        history(browser, "https://news.example/a", "https://news.example/b");
        browser.showAdultBlocked(Uri.parse("https://xvideos.com/"));
        // With history, Go back hides the blocked page and calls goBack exactly once.
        find(browser, "Go back", View.FIND_VIEWS_WITH_TEXT).performClick();
        assertEquals(8, browser.blockedPage.getVisibility());
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());

        browser.showAdultBlocked(Uri.parse("https://xvideos.com/"));
        // Close finishes the activity even when there is history to go back to.
        find(browser, "Close", View.FIND_VIEWS_WITH_TEXT).performClick();
        assertTrue(browser.isFinishing());

        browser = browser("https://news.example/a");
        history(browser, "https://news.example/a", "https://news.example/b");
        View video = new View(browser);
        browser.chrome.onShowCustomView(video, () -> { });
        browser.showAdultBlocked(Uri.parse("https://xvideos.com/"));
        // The first back press only leaves fullscreen video, and the blocked page stays up.
        browser.onBackPressed();
        assertNull(browser.chrome.customView);
        assertEquals(0, browser.blockedPage.getVisibility());
        // The next press hides the blocked page and goes back once in the WebView.
        browser.onBackPressed();
        assertEquals(8, browser.blockedPage.getVisibility());
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        // With more history, a further press goes back again and the activity stays open.
        history(browser, "https://news.example/c");
        browser.onBackPressed();
        assertEquals(2, shadowOf(browser.webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());
    }

    @Test
    public void navBar() {
        BrowserActivity browser = browser("https://news.example/a");
        // Without history, Back and Forward start disabled, and Back is dimmed to 0.35 alpha.
        assertFalse(browser.btnBack.isEnabled());
        assertEquals(0.35f, browser.btnBack.getAlpha(), 0f);
        assertFalse(browser.btnForward.isEnabled());
        history(browser, "https://news.example/a", "https://news.example/b");
        // onPageFinished refreshes the buttons, enabling Back at full opacity.
        client(browser.webView).onPageFinished(browser.webView, "https://news.example/b");
        assertTrue(browser.btnBack.isEnabled());
        assertEquals(1f, browser.btnBack.getAlpha(), 0f);

        // The buttons are found by content description and call the WebView's goBack and
        // goForward.
        button(browser, "Back").performClick();
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        button(browser, "Forward").performClick();
        assertEquals(1, shadowOf(browser.webView).getGoForwardInvocations());
        browser.showAdultBlocked(Uri.parse("https://xvideos.com/"));
        // Reload also dismisses a blocked page that is showing.
        button(browser, "Reload").performClick();
        assertEquals(1, shadowOf(browser.webView).getReloadInvocations());
        assertEquals(8, browser.blockedPage.getVisibility());

        String url = browser.webView.getUrl();
        // Share opens a chooser whose wrapped intent carries the current URL as EXTRA_TEXT.
        button(browser, "Share").performClick();
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Open in browser sends an ACTION_VIEW intent for the same URL.
        button(browser, "Open in browser").performClick();
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        // Close finishes the screen.
        button(browser, "Close").performClick();
        assertTrue(browser.isFinishing());
    }
}
