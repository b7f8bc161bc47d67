/*
 * Process-wide holder for the preferences handle and three blocked-item counters, with counter
 * writes made visible across threads.
 */
package app.blocker;

import android.content.SharedPreferences;

public final class Preferences {
    public static final Preferences INSTANCE = new Preferences();
    public static volatile long adsBlocked;
    public static volatile long adultBlocked;
    public static volatile long popupsBlocked;
    public static SharedPreferences prefs;
}
