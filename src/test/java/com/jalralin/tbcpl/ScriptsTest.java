/*
 * Checks the JavaScript the app injects when a page starts, and the native bridge that pages post
 * to. The browser test compares the evaluated script with the guard, filter and cosmetic snippets
 * exported by ContextUtilKt, first with blocking on. It then turns the blockingEnabled preference
 * off, after which only the category guard remains. The bridge test calls JsBridge from a separate
 * thread and shows that its effects on the toast and the blocked page appear only after the main
 * looper runs.
 */
package com.jalralin.tbcpl;

import static com.jalralin.tbcpl.Screens.browser;
import static com.jalralin.tbcpl.Screens.client;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.blocker.JsBridge;
import app.blocker.Preferences;
import scripts.ContextUtilKt;

@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {
    @Test
    public void browserPageStartInjectsGuards() {
        // Both guards report through the __tbcplPost helper and never through window.webkit
        // message handlers.
        assertTrue(ContextUtilKt.popupGuard.contains("window.__tbcplPost('tbcplBlock',{"));
        assertTrue(ContextUtilKt.categoryGuard.contains("window.__tbcplPost('tbcplAdult',{"));
        assertFalse(ContextUtilKt.popupGuard.contains("window.webkit") || ContextUtilKt.categoryGuard.contains("window.webkit"));

        BrowserActivity browser = browser("https://news.example/a");
        // onPageStarted is called directly, as WebView would call it on navigation. The script the
        // client injects is then the shadow's last evaluated JavaScript.
        client(browser.webView).onPageStarted(browser.webView, "https://news.example/a", null);
        String script = shadowOf(browser.webView).getLastEvaluatedJavascript();
        // __tbcplPost must be defined before the guards run, because they call it. It forwards
        // each message to the TBCPLNative interface as a JSON string.
        assertTrue(script.startsWith("window.__tbcplPost=function(channel,msg){TBCPLNative.post(channel,JSON.stringify(msg));};"));
        assertTrue(script.contains(ContextUtilKt.categoryGuard));
        assertTrue(script.contains(ContextUtilKt.popupGuard));
        assertTrue(script.contains(ContextUtilKt.cosmetic));
        assertTrue(ContextUtilKt.cosmetic.contains(".adsbygoogle"));

        // commit() writes the preference synchronously, so the second browser built below already
        // sees blocking turned off.
        Preferences.prefs.edit().putBoolean("blockingEnabled", false).commit();
        BrowserActivity off = browser("https://news.example/a");
        client(off.webView).onPageStarted(off.webView, "https://news.example/a", null);
        String guardOnly = shadowOf(off.webView).getLastEvaluatedJavascript();
        assertTrue(guardOnly.contains(ContextUtilKt.categoryGuard));
        assertFalse(guardOnly.contains(ContextUtilKt.popupGuard) || guardOnly.contains(ContextUtilKt.cosmetic));
    }

    @Test
    public void homePageStartInjectsHiddenHosts() {
        MainActivity home = Screens.home();
        client(home.homeView).onPageStarted(home.homeView, "https://home.example/", null);
        // The hidden hosts arrive as a JS array literal on their own line, followed directly by
        // the catalog filter and the fullscreen snippet.
        assertEquals("window.__tbcplHiddenHosts=[\"hidden.example\",\"casino.example\"];\n" + ContextUtilKt.catalogFilter + ContextUtilKt.fullscreen,
                shadowOf(home.homeView).getLastEvaluatedJavascript());
    }

    @Test
    public void bridgeActsOnTheMainThread() throws Exception {
        BrowserActivity browser = browser("https://news.example/a");
        // The bridge is looked up under the same name that the injected __tbcplPost calls.
        JsBridge bridge = (JsBridge) shadowOf(browser.webView).getJavascriptInterface("TBCPLNative");
        // JavaScript interface calls arrive on a thread other than the main one. join ensures post
        // has returned before the checks run.
        Thread page = new Thread(() -> bridge.post("tbcplBlock", "{\"type\":\"popup\",\"url\":\"https://x.example/\",\"message\":\"Blocked pop-up to x.example\"}"));
        page.start();
        page.join();
        // The text is still empty, which shows that post only queued its work for the main thread.
        assertEquals("", browser.toastText.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blocked pop-up to x.example", browser.toastText.getText().toString());
        assertEquals(0, browser.toastOpen.getVisibility());
        // After idling, the toast is showing and the pop-up counter has gone from 0 to 1.
        assertEquals(1, browser.popupCount);

        bridge.post("tbcplAdult", "{\"url\":\"https://www.tube.example/v\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, browser.blockedPage.getVisibility());
        assertEquals("tube.example", browser.blockedHost.getText().toString());

        // A null channel or a null message fails at once with NullPointerException on the calling
        // thread.
        assertThrows(NullPointerException.class, () -> bridge.post(null, "{}"));
        assertThrows(NullPointerException.class, () -> bridge.post("tbcplBlock", null));
    }
}
