package app.blocker;

import android.content.SharedPreferences;

public final class Preferences {
    public static final Preferences INSTANCE = new Preferences();
    public static volatile long lastBlockedAt;
    public static volatile long lastClearedAt;
    public static volatile long lastLoadedAt;
    public static SharedPreferences prefs;
}
