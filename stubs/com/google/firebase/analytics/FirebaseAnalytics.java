/*
 * Stand-in for Firebase Analytics, which no package registry serves: it sends nothing anywhere
 * and writes each event with its values to the log (tag "FirebaseAnalytics").
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs "name k1=v1, k2=v2", the values in key order, or the name alone. */
    public void logEvent(String name, Bundle params) {
        List<String> values = new ArrayList<>();
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                values.add(key + "=" + params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", values.isEmpty() ? name : name + " " + String.join(", ", values));
    }
}
