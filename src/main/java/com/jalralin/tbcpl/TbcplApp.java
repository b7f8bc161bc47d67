/*
 * Prepares the process-wide static state before any activity runs. It loads persisted counters
 * into Preferences, parses JSON assets into UrlFilter's sets and lists, and reads the JavaScript
 * and CSS assets into ContextUtilKt strings. It then starts Firebase analytics and crash reporting
 * and schedules a stats report. MainActivity reads several of these fields (prefs, hiddenHosts,
 * catalogFilter, fullscreen) and throws if they are unset, so this method must complete first. A
 * Firebase Exception is only logged; any other throwable is rethrown through sneakyThrow and fails
 * startup.
 */
package com.jalralin.tbcpl;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import com.google.firebase.analytics.FirebaseAnalytics;

import tasks.AssetWarmupTask;

import support.FirebaseHub;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import runtime.NullChecks;

import crash.CrashlyticsComponent;

import org.json.JSONArray;
import org.json.JSONObject;

import scripts.ContextUtilKt;

import app.blocker.BlockStats;
import app.blocker.Preferences;
import app.blocker.StatsReporter;
import app.blocker.UrlFilter;

public final class TbcplApp extends Application {
    @Override
    public final void onCreate() {
        try {
            super.onCreate();
            // Mode 0 is Context.MODE_PRIVATE. The "tbcpl" file is also where MainActivity saves
            // the counters and the switch state.
            SharedPreferences sharedPreferences = getSharedPreferences("tbcpl", 0);
            NullChecks.checkExpressionValueIsNotNull(sharedPreferences, "getSharedPreferences(...)");
            Preferences.prefs = sharedPreferences;
            
            // Missing keys default to 0, so counters start from zero on a first launch.
            Preferences.adsBlocked = sharedPreferences.getLong("ads", 0L);
            
            SharedPreferences sharedPreferences2 = Preferences.prefs;
            if (sharedPreferences2 == null) {
                NullChecks.throwNotInitialized("prefs");
                throw null;
            }
            Preferences.popupsBlocked = sharedPreferences2.getLong("popups", 0L);
            
            SharedPreferences sharedPreferences3 = Preferences.prefs;
            if (sharedPreferences3 == null) {
                NullChecks.throwNotInitialized("prefs");
                throw null;
            }
            
            Preferences.adultBlocked = sharedPreferences3.getLong("adult", 0L);
            
            AssetManager assets = getAssets();
            
            InputStream inputStreamOpen = assets.open("adult-terms.json");
            NullChecks.checkExpressionValueIsNotNull(inputStreamOpen, "open(...)");
            
            Charset charset = Charsets.UTF_8;
            InputStreamReader inputStreamReader = new InputStreamReader(inputStreamOpen, charset);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            
            String stringBuilderRead;
            // The reader is closed on both paths. On failure, closeFinally closes it and the
            // original throwable is rethrown.
            try {
                stringBuilderRead = TextStreamsKt.readText(bufferedReader);
            } catch (Throwable th2) {
                try {
                    throw th2;
                } finally {
                    CloseableKt.closeFinally(bufferedReader, th2);
                }
            }
            bufferedReader.close();
            
            // The raw text is kept in UrlFilter.configJson and is also parsed right below.
            UrlFilter.configJson = stringBuilderRead;
            
            JSONObject jSONObject = new JSONObject(UrlFilter.configJson);
            // "strong", "exact" and "genreKeys" become hash sets for constant-time lookups;
            // "hostKeywords" stays an ordered list.
            UrlFilter.blockedParams = CollectionsKt.toHashSet((Iterable) UrlFilter.readStringList(jSONObject, "strong"));
            UrlFilter.blockedValues = CollectionsKt.toHashSet((Iterable) UrlFilter.readStringList(jSONObject, "exact"));
            UrlFilter.blockedKeys = CollectionsKt.toHashSet((Iterable) UrlFilter.readStringList(jSONObject, "genreKeys"));
            UrlFilter.blockedHostKeywords = UrlFilter.readStringList(jSONObject, "hostKeywords");
            
            // Each phrase is tokenized once at start, and the token lists keep the phrases' order.
            // collectionSizeOrDefault falls back to a capacity of 10 only when the size is not
            // known up front.
            Iterable iterable = (Iterable) UrlFilter.readStringList(jSONObject, "phrases");
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                arrayList.add(UrlFilter.tokenize((String) it.next()));
            }
            UrlFilter.blockedPathPatterns = arrayList;
            
            InputStream inputStream = assets.open("catalog-hidden.json");
            NullChecks.checkExpressionValueIsNotNull(inputStream, "open(...)");
            InputStreamReader inputStreamReader2 = new InputStreamReader(inputStream, Charsets.UTF_8);
            BufferedReader bufferedReader2 = new BufferedReader(inputStreamReader2, 8192);
            JSONArray jSONArray;
            try {
                jSONArray = new JSONArray(TextStreamsKt.readText(bufferedReader2));
            } catch (Throwable th4) {
                try {
                    throw th4;
                } finally {
                    CloseableKt.closeFinally(bufferedReader2, th4);
                }
            }
            bufferedReader2.close();
            
            // Indexes 0 through length minus 1. For example, ["a.com","b.com"] gives hiddenHosts a
            // list of size 2 in that order, which MainActivity later serializes into its start
            // script.
            IntRange until = RangesKt.until(0, jSONArray.length());
            ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(until, 10));
            Iterator it2 = until.iterator();
            while (true) {
                IntIterator intIterator = (IntIterator) it2;
                if (!intIterator.hasNext()) {
                    break;
                }
                arrayList2.add(jSONArray.getString(intIterator.nextInt()));
            }
            UrlFilter.hiddenHosts = arrayList2;
            
            // Runs AssetWarmupTask on a separate thread so that it does not delay the rest of
            // onCreate.
            new Thread(new AssetWarmupTask(3, assets)).start();
            
            // Rewrites each messageHandlers call into a window.__tbcplPost call with the handler
            // name as its first argument. For example,
            // window.webkit.messageHandlers.tbcplBlock.postMessage(x) becomes
            // window.__tbcplPost('tbcplBlock',x). The false argument keeps the match
            // case-sensitive.
            ContextUtilKt.popupGuard = StringsKt.replace(
                StringsKt.replace(
                    ContextUtilKt.readAsset(this, "popup-guard.js"), 
                    "window.webkit.messageHandlers.tbcplBlock.postMessage(", "window.__tbcplPost('tbcplBlock',", false), 
                "window.webkit.messageHandlers.tbcplAdult.postMessage(", "window.__tbcplPost('tbcplAdult',", false);
                
            ContextUtilKt.categoryGuard = StringsKt.replace(
                StringsKt.replace(
                    ContextUtilKt.readAsset(this, "category-guard.js"), 
                    "window.webkit.messageHandlers.tbcplBlock.postMessage(", "window.__tbcplPost('tbcplBlock',", false), 
                "window.webkit.messageHandlers.tbcplAdult.postMessage(", "window.__tbcplPost('tbcplAdult',", false);
                
            ContextUtilKt.fullscreen = ContextUtilKt.readAsset(this, "fullscreen.js");
            ContextUtilKt.catalogFilter = ContextUtilKt.readAsset(this, "catalog-filter.js");
            
            // Wraps cosmetic.css in a self-running script. JSONObject.quote turns the CSS into a
            // valid JavaScript string literal. The script skips frames and any page where
            // window.__tbcplCss is already set. It appends a style element to head, or to
            // documentElement, or waits for DOMContentLoaded if neither exists yet.
            ContextUtilKt.cosmetic = String.join("", "(function(){if(window.top!==window||window.__tbcplCss)return;window.__tbcplCss=1;var css=",
                JSONObject.quote(ContextUtilKt.readAsset(this, "cosmetic.css")),
                ";function add(){var s=document.createElement('style');s.textContent=css;(document.head||document.documentElement).appendChild(s);}if(document.documentElement)add();else document.addEventListener('DOMContentLoaded',add);})();");
            
            // FirebaseHub is initialized only when no app is registered; the copy is taken under
            // its lock. A missing crash-reporting component throws a NullPointerException, which
            // the catch below turns into a logged warning.
            try {
                ArrayList arrayList3;
                synchronized (FirebaseHub.lock) {
                    arrayList3 = new ArrayList(FirebaseHub.apps.values());
                }
                if (arrayList3.isEmpty()) {
                    FirebaseHub.init(this);
                }
                BlockStats.analytics = FirebaseAnalytics.getInstance(this);
                
                Class<CrashlyticsComponent> cls = CrashlyticsComponent.class;
                CrashlyticsComponent crashlyticsComponent = (CrashlyticsComponent) FirebaseHub.container().get(cls);
                if (crashlyticsComponent == null) {
                    throw new NullPointerException("FirebaseCrashlytics component is not present.");
                }
                crashlyticsComponent.start();
            } catch (Exception e) {
                Log.w("TBCPL", "Firebase init failed", e);
            }
            
            // Both last values start equal to the counters just loaded.
            BlockStats.lastAdsBlocked = Preferences.adsBlocked;
            
            BlockStats.lastPopupsBlocked = Preferences.popupsBlocked;
            
            // The first StatsReporter run is posted 60000 ms, one minute, after startup on
            // BlockStats.mainHandler.
            BlockStats.mainHandler.postDelayed(new StatsReporter(), 60000L);
            
            BlockStats.logEvent("app_open");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at runtime, so
        // the original throwable object is thrown as is. The return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}
