/*
 * Saves a switch's checked state under the blockingEnabled preference each time it changes.
 */
package app.blocker;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class BlockingSwitchListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        SharedPreferences sharedPreferences = Preferences.prefs;
        // Preferences.prefs must be assigned before the first change, and apply() writes to disk
        // asynchronously.
        sharedPreferences.edit().putBoolean("blockingEnabled", z).apply();
    }
}
