/*
 * Tests the home screen. It covers how its WebView's client routes links, how the chrome client
 * handles pop-ups and fullscreen video, and how the start-up extras are handled. It also covers
 * the shield tab with its stats and blocking switch, and saving the counters on pause.
 * Screens.home builds the activity, and the main looper is idled or moved ahead so that posted and
 * delayed work runs.
 */
package com.jalralin.tbcpl;

import static com.jalralin.tbcpl.Screens.client;
import static com.jalralin.tbcpl.Screens.home;
import static com.jalralin.tbcpl.Screens.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Switch;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.blocker.Preferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Takes the next started intent, failing on null, and checks that it opens BrowserActivity
     * with the URL in the 'url' extra.
     */
    static void assertOpensBrowser(MainActivity home, String url) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void routesLinksAndPopUps() {
        MainActivity home = home();
        WebViewClient client = client(home.homeView);
        // Home-site links and non-main-frame loads stay in the home view and start nothing.
        assertFalse(client.shouldOverrideUrlLoading(home.homeView, request("https://home.example/x", true, true)));
        assertFalse(client.shouldOverrideUrlLoading(home.homeView, request("https://ads.example/frame", false, false)));
        assertNull(shadowOf(home).getNextStartedActivity());
        // A link to another site opens the browser screen instead.
        assertTrue(client.shouldOverrideUrlLoading(home.homeView, request("https://news.example/", true, true)));
        assertOpensBrowser(home, "https://news.example/");
        // tel: links go to the system as an intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(home.homeView, request("tel:123", true, true)));
        assertEquals("tel:123", shadowOf(home).getNextStartedActivity().getDataString());
        // ftp links are swallowed without starting anything, and the home view stays on its start
        // page.
        assertTrue(client.shouldOverrideUrlLoading(home.homeView, request("ftp://files.example/", true, true)));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("https://home.example/", shadowOf(home.homeView).getLastLoadedUrl());

        // routeUri loads a subdomain of the home site in place.
        home.routeUri(android.net.Uri.parse("https://shop.home.example/y"));
        assertEquals("https://shop.home.example/y", shadowOf(home.homeView).getLastLoadedUrl());

        WebView.WebViewTransport transport = home.homeView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        assertTrue(home.chromeClient.onCreateWindow(home.homeView, false, true, message));
        WebView popup = transport.getWebView();
        // An about:blank start in the pop-up does not count as its target.
        client(popup).onPageStarted(popup, "about:blank", null);
        assertTrue(client(popup).shouldOverrideUrlLoading(popup, request("https://news.example/p", true, false)));
        // The first real URL opens in the browser screen, and the later page start for /q opens
        // nothing more.
        client(popup).onPageStarted(popup, "https://news.example/q", null);
        assertOpensBrowser(home, "https://news.example/p");
        assertNull(shadowOf(home).getNextStartedActivity());
        // Idling lets the pop-up's posted destroy run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }

    @Test
    public void startPageAndOpenUrlExtras() {
        // homeUrl is used only when its host is the home site; a host that only starts with the
        // home domain falls back to the default start page.
        assertEquals("https://home.example/page", startWith("homeUrl", "https://home.example/page").homeView.getUrl());
        assertEquals("https://home.example/", startWith("homeUrl", "https://home.example.evil/").homeView.getUrl());

        MainActivity home = startWith("openUrl", "https://news.example/n");
        // openUrl is acted on after a delay: nothing has started at 1.1 seconds, and the browser
        // has opened by 1.2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertOpensBrowser(home, "https://news.example/n");

        // On a new intent, an openUrl on the home site loads in the home view within 300 ms.
        home.onNewIntent(new Intent().putExtra("openUrl", "https://home.example/next"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("https://home.example/next", shadowOf(home.homeView).getLastLoadedUrl());
    }

    static MainActivity startWith(String extra, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extra, url);
        // setup runs the activity from create through to resumed and visible with the given
        // intent.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void shieldTabAndBlockingSwitch() {
        MainActivity home = home();
        Preferences.adsBlocked = 12345;
        Preferences.adultBlocked = 1234;
        // The shield tab swaps the home view for the shield view.
        home.shieldTab.performClick();
        assertEquals(View.GONE, home.homeView.getVisibility());
        assertEquals(View.VISIBLE, home.shieldView.getVisibility());
        String stats = home.statsView.getText().toString();
        assertTrue(stats, stats.contains("Adult domains blocked:  4\n"));
        assertTrue(stats, stats.contains("18+ pages blocked:  1234\n"));
        assertTrue(stats, stats.contains("Ad / tracker domains:  5\n"));
        // The ads count is shown with grouping (12,345), while the 18+ count shows as 1234.
        assertTrue(stats, stats.contains("Ads & trackers blocked:  12,345\n"));
        home.homeTab.performClick();
        assertEquals(View.VISIBLE, home.homeView.getVisibility());
        assertEquals(View.GONE, home.shieldView.getVisibility());

        ArrayList<View> found = new ArrayList<>();
        home.shieldView.findViewsWithText(found, "Block ads, pop-ups & redirects", View.FIND_VIEWS_WITH_TEXT);
        Switch blocking = (Switch) found.get(0);
        assertTrue(blocking.isChecked());
        // Turning the switch off saves blockingEnabled as false, and a browser screen created
        // afterwards picks it up.
        blocking.performClick();
        assertFalse(Preferences.prefs.getBoolean("blockingEnabled", true));
        assertFalse(Screens.browser("https://news.example/").blockingEnabled);
    }

    @Test
    public void fullscreenVideoAndBackPresses() {
        MainActivity home = home();
        View video = new View(home);
        boolean[] hidden = {false};
        WebChromeClient.CustomViewCallback callback = () -> hidden[0] = true;
        home.chromeClient.onShowCustomView(video, callback);
        // The video is put in an overlay two levels below the content view, and the screen locks
        // to sensor landscape.
        View overlay = (View) video.getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(home.findViewById(android.R.id.content), ((View) overlay.getParent()).getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, home.getRequestedOrientation());

        home.shieldTab.performClick();
        shadowOf(home.homeView).pushEntryToHistory("https://home.example/");
        shadowOf(home.homeView).pushEntryToHistory("https://home.example/x");
        // The first back press leaves fullscreen: the callback fires, the overlay hides and the
        // video is detached, while the shield tab stays shown.
        home.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, home.shieldView.getVisibility());
        // The next press returns from the shield tab to the home tab.
        home.onBackPressed();
        assertEquals(View.VISIBLE, home.homeView.getVisibility());
        // Then WebView history is used, and back finishes the activity only once no history is
        // left.
        home.onBackPressed();
        assertEquals(1, shadowOf(home.homeView).getGoBackInvocations());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pauseSavesCountersForNextStart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Preferences.adsBlocked = 7;
        Preferences.popupsBlocked = 3;
        Preferences.adultBlocked = 2;
        // Pausing writes the counters.
        controller.pause();
        Preferences.adsBlocked = Preferences.popupsBlocked = Preferences.adultBlocked = 0;
        // Running the application's onCreate again reads the counters back after they were zeroed
        // in memory.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(7, Preferences.adsBlocked);
        assertEquals(3, Preferences.popupsBlocked);
        assertEquals(2, Preferences.adultBlocked);
    }
}
