/*
 * Checks the usage events the app sends through the analytics API, read back from Robolectric's
 * captured log under the FirebaseAnalytics tag. One test raises the block counters, lets a minute
 * of main-looper time pass, and expects a growth event plus the persisted totals. The other checks
 * the open events at launch and when an adult site is routed, and that logEvent cuts long values.
 */
package com.jalralin.tbcpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.blocker.BlockStats;
import app.blocker.Preferences;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void reportsGrowthEveryMinute() {
        // The in-memory counters are raised directly. The minute tick reports the growth and
        // stores the totals under the keys ads and popups.
        Preferences.adsBlocked += 20;
        Preferences.popupsBlocked += 2;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(events().contains("ad_blocked ads=20, popups=2"));
        assertEquals(20, Preferences.prefs.getLong("ads", 0));
        assertEquals(2, Preferences.prefs.getLong("popups", 0));

        int logged = events().size();
        // A second minute with no new blocks adds no event, so only growth is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(logged, events().size());
    }

    @Test
    public void logsOpensAndBlocks() {
        // app_open is the first event, logged when Robolectric creates the application for this
        // test.
        assertEquals("app_open", events().get(0));
        Screens.browser("https://www.xvideos.com/v");
        assertTrue(events().contains("site_open host=www.xvideos.com"));
        assertTrue(events().contains("adult_blocked host=www.xvideos.com"));

        String longValue = "a".repeat(150);
        // Parameters are logged sorted by key, so count comes before value. The 150-character
        // value comes out cut to 100 characters.
        BlockStats.logEvent("cut", new Pair<String, Object>("value", longValue), new Pair<String, Object>("count", 7));
        assertTrue(events().contains("cut count=7, value=" + "a".repeat(100)));
    }
}
