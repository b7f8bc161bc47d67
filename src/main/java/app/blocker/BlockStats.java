/*
 * Holds static analytics state and turns the shared block counters in Preferences into Firebase
 * Analytics events. reportBlocked works out how much the counters grew since its last run, logs
 * that growth, and then saves the raw counters to SharedPreferences. logEvent builds a Bundle from
 * name/value pairs and does nothing until analytics has been assigned.
 */
package app.blocker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public abstract class BlockStats {
    public static FirebaseAnalytics analytics;
    /**
     * Posts work to the main thread; StatsReporter reposts itself through this handler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Counter values from the previous reportBlocked call. Both start at 0, so the first report
     * logs the full totals when they are above zero.
     */
    public static long lastAdsBlocked, lastPopupsBlocked;

    /**
     * Logs only the growth since the previous call. For example, adsBlocked going from 100 to
     * 120 logs ads=20. Nothing is logged when neither counter grew.
     */
    public static void reportBlocked() {
        long adDiff = Preferences.adsBlocked - lastAdsBlocked;
        long popupDiff = Preferences.popupsBlocked - lastPopupsBlocked;
        if (adDiff > 0 || popupDiff > 0) {
            logEvent("ad_blocked",
                new Pair<String, Object>("ads", adDiff),
                new Pair<String, Object>("popups", popupDiff)
            );
        }
        // The baselines move to the current values after every call, logged or not, so the next
        // call reports only newer growth.
        BlockStats.lastAdsBlocked = Preferences.adsBlocked;
        BlockStats.lastPopupsBlocked = Preferences.popupsBlocked;
        SharedPreferences prefs = Preferences.prefs;
        // prefs must be set before the first report, or this throws with the property name.
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        prefs.edit()
            .putLong("ads", Preferences.adsBlocked)
            .putLong("popups", Preferences.popupsBlocked)
            .putLong("adult", Preferences.adultBlocked)
            .apply();
    }

    public static void logEvent(String event, Pair<String, Object>... params) {
        // While analytics is null, every event is dropped silently.
        var fire = analytics; if (fire == null) return;
        var bundle = new Bundle();
        for (var p : params) {
            String k = p.getFirst(); Object v = p.getSecond();
            // Long and Integer values are stored as longs. Any other value is stored as its
            // string, cut to the first 100 characters. A null value throws at toString.
            if (v instanceof Long) bundle.putLong(k, ((Number)v).longValue());
            else if (v instanceof Integer) bundle.putLong(k, ((Number)v).intValue());
            else bundle.putString(k, StringsKt.take(v.toString(), 100));
        }
        fire.logEvent(event, bundle);
    }
}
