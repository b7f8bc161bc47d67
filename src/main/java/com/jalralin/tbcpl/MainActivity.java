/*
 * Builds a two-tab screen entirely in code: a home WebView that shows pages from the home site,
 * and a scrollable shield panel with a blocking switch and blocked-item counters. onCreate creates
 * every view and stores it in the fields that the other methods read, so those methods must not
 * run before it; each read checks its field and throws through NullChecks if the field is still
 * unset. selectTab swaps the visible panel and refreshes the counters when the shield panel
 * appears. onBackPressed backs out in layers: fullscreen video first, then the shield panel, then
 * WebView history. The counters are static Preferences fields that TbcplApp loads at start, and
 * onPause writes them back.
 */
package com.jalralin.tbcpl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import runtime.NullChecks;

import org.json.JSONArray;

import scripts.ContextUtilKt;

import app.blocker.ActionClickListener;
import app.blocker.ActivityIntCallback;
import app.blocker.BlockStats;
import app.blocker.BlockingSwitchListener;
import app.blocker.FlagAction;
import app.blocker.FullscreenChromeClient;
import app.blocker.LoadUrlTask;
import app.blocker.PageWebViewClient;
import app.blocker.Preferences;
import app.blocker.UiHelper;
import app.blocker.UrlFilter;

public final class MainActivity extends Activity {
    /**
     * Shield panel. Its visibility (View.VISIBLE, value 0, versus View.GONE, value 8) is the only
     * record of which tab is active, and both onBackPressed and onResume read it.
     */
    public ScrollView shieldView;
    public WebView homeView;
    /**
     * A non-null customView on this client means a fullscreen view is showing, and onBackPressed
     * closes that before anything else.
     */
    public FullscreenChromeClient chromeClient;
    public TextView homeTab;
    public TextView shieldTab;
    public TextView statsView;
    /**
     * Holds the boolean that ContextUtilKt.installScript returned when onCreate installed the
     * start script.
     */
    public boolean filterInstalled;

    /**
     * Bound to the main looper so that delayed URL loads run on the UI thread, where WebView calls
     * must be made.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Rebuilds the whole stats text from the current static counters on every call. The text is
     * only refreshed when selectTab shows the shield panel or onResume finds it visible.
     */
    public final void updateStats() {
        TextView textView = this.statsView;
        if (textView == null) {
            NullChecks.throwNotInitialized("statsView");
            throw null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Adult content filter:  On\n");
        // Arrays.copyOf only wraps the one argument as the varargs array. %,d adds grouping
        // separators using the default locale, so 1234567 shows as 1,234,567 in an English locale.
        // The number is the size of the domain set at call time.
        sb.append("Adult domains blocked:  ".concat(String.format("%,d", Arrays.copyOf(new Object[]{Integer.valueOf(UrlFilter.blockedDomains.size())}, 1))));
        sb.append("\n18+ pages blocked:  " + Preferences.adultBlocked);
        sb.append("\nAd / tracker domains:  ".concat(String.format("%,d", Arrays.copyOf(new Object[]{Integer.valueOf(UrlFilter.adHosts.size())}, 1))));
        sb.append("\nAds & trackers blocked:  ".concat(String.format("%,d", Arrays.copyOf(new Object[]{Long.valueOf(Preferences.adsBlocked)}, 1))));
        sb.append("\nPop-ups / redirects / overlays blocked:  ".concat(String.format("%,d", Arrays.copyOf(new Object[]{Long.valueOf(Preferences.popupsBlocked)}, 1))));
        textView.setText(sb.toString());
    }

    /**
     * Dispatches a URI by scheme. mailto and tel go to an external ACTION_VIEW handler. http and
     * https URIs whose host is the home site or one of its subdomains load in homeView. Other http
     * and https URIs open BrowserActivity with the URL in the "url" extra. A null or any other
     * scheme does nothing.
     */
    public final void routeUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme != null) {
            if (scheme.equals("mailto") || scheme.equals("tel")) {
                try {
                    startActivity(new Intent("android.intent.action.VIEW", uri));
                    return;
                } catch (ActivityNotFoundException unused) {
                    // No installed app handles the URI, so it is dropped without any message to
                    // the user.
                    return;
                }
            }
            if (scheme.equals("http") || scheme.equals("https")) {
                String host = uri.getHost();
                if (host == null || host.equals("home.example") || host.endsWith(".home.example")) {
                    WebView webView = this.homeView;
                    if (webView == null) {
                        NullChecks.throwNotInitialized("home");
                        throw null;
                    }
                    webView.loadUrl(uri.toString());
                    return;
                }
            }
            if (scheme.equals("http") || scheme.equals("https")) {
                startActivity(new Intent(this, (Class<?>) BrowserActivity.class).putExtra("url", uri.toString()));
            }
        }
    }

    /**
     * Locale.ROOT keeps the uppercasing the same on every device, so a Turkish locale does not
     * change how "i" is mapped. The paddings passed to UiHelper.dpToPx space each header away from
     * the card above it.
     */
    public final TextView createSectionHeader(String title) {
        String upperCase = title.toUpperCase(Locale.ROOT);
        NullChecks.checkExpressionValueIsNotNull(upperCase, "toUpperCase(...)");
        TextView createLabel = UiHelper.createLabel(this, upperCase, 12.0f, UiHelper.dimTextColor, true);
        createLabel.setPadding(UiHelper.dpToPx(this, 6), UiHelper.dpToPx(this, 22), 0, UiHelper.dpToPx(this, 8));
        return createLabel;
    }

    /**
     * true shows homeView and hides the shield panel; false does the reverse. The active tab gets
     * the accent colour and the other gets the dim colour. All four view fields must already be
     * set by onCreate.
     */
    public final void selectTab(boolean home) {
        WebView webView = this.homeView;
        if (webView == null) {
            NullChecks.throwNotInitialized("home");
            throw null;
        }
        webView.setVisibility(home ? 0 : 8);
        ScrollView scrollView = this.shieldView;
        if (scrollView == null) {
            NullChecks.throwNotInitialized("shield");
            throw null;
        }
        scrollView.setVisibility(home ? 8 : 0);
        TextView textView = this.homeTab;
        if (textView == null) {
            NullChecks.throwNotInitialized("tabHome");
            throw null;
        }
        textView.setTextColor(home ? UiHelper.accentColor : UiHelper.dimTextColor);
        TextView textView2 = this.shieldTab;
        if (textView2 == null) {
            NullChecks.throwNotInitialized("tabShield");
            throw null;
        }
        textView2.setTextColor(home ? UiHelper.dimTextColor : UiHelper.accentColor);
        // Counters refresh only when the shield panel is shown, not while the home tab is active.
        if (!home) {
            updateStats();
        }
    }

    /**
     * Back presses are handled in a fixed order, and each layer consumes the press. Only when none
     * applies does the default run, which finishes the activity.
     */
    @Override
    public final void onBackPressed() {
        FullscreenChromeClient fullscreenChromeClient = this.chromeClient;
        if (fullscreenChromeClient == null) {
            NullChecks.throwNotInitialized("chrome");
            throw null;
        }
        // Closing fullscreen first means a back press leaves the video without also navigating the
        // page.
        if (fullscreenChromeClient.customView != null) {
            FullscreenChromeClient fullscreenChromeClient2 = this.chromeClient;
            if (fullscreenChromeClient2 != null) {
                fullscreenChromeClient2.onHideCustomView();
                return;
            } else {
                NullChecks.throwNotInitialized("chrome");
                throw null;
            }
        }
        ScrollView scrollView = this.shieldView;
        if (scrollView == null) {
            NullChecks.throwNotInitialized("shield");
            throw null;
        }
        // With the shield tab visible, back returns to the home tab instead of leaving.
        if (scrollView.getVisibility() == 0) {
            selectTab(true);
            return;
        }
        WebView webView = this.homeView;
        if (webView == null) {
            NullChecks.throwNotInitialized("home");
            throw null;
        }
        // Walks the WebView's own history before the activity is allowed to close.
        if (webView.canGoBack()) {
            WebView webView2 = this.homeView;
            if (webView2 != null) {
                webView2.goBack();
                return;
            } else {
                NullChecks.throwNotInitialized("home");
                throw null;
            }
        }
        super.onBackPressed();
    }

    /**
     * The view tree is a root FrameLayout with two children. One is a vertical LinearLayout
     * holding the content area (homeView and the shield ScrollView stacked, one visible at a time)
     * above the tab bar. The other is a black fullscreen overlay layered over everything.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.styleSystemBars(this);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(UiHelper.backgroundColor);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        FrameLayout frameLayout2 = new FrameLayout(this);
        WebView webView = new WebView(this);
        this.homeView = webView;
        // JavaScript and DOM storage are enabled. Pages may use multiple windows, but script
        // cannot open one without a user gesture. Media may autoplay. Mixed content mode 2 is
        // WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setMixedContentMode(2);
        webView.setBackgroundColor(UiHelper.backgroundColor);
        // Third-party cookies are accepted for this WebView only, via the CookieManager singleton.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        WebView webView3 = this.homeView;
        if (webView3 == null) {
            NullChecks.throwNotInitialized("home");
            throw null;
        }
        // The start script sets a JS global holding UrlFilter.hiddenHosts as a JSON array, then
        // appends the catalog filter and fullscreen scripts. All three are filled in
        // TbcplApp.onCreate, so a null script means the application did not finish starting, and
        // it throws here.
        StringBuilder sb = new StringBuilder("window.__tbcplHiddenHosts=");
        sb.append(new JSONArray((Collection) UrlFilter.hiddenHosts).toString());
        sb.append(";\n");
        String str = ContextUtilKt.catalogFilter;
        if (str == null) {
            NullChecks.throwNotInitialized("catalogFilter");
            throw null;
        }
        sb.append(str);
        String str2 = ContextUtilKt.fullscreen;
        if (str2 == null) {
            NullChecks.throwNotInitialized("fullscreen");
            throw null;
        }
        sb.append(str2);
        // The script must be installed before the first loadUrl later in onCreate, which it is.
        this.filterInstalled = ContextUtilKt.installScript(webView3, sb.toString());
        WebView webView4 = this.homeView;
        if (webView4 == null) {
            NullChecks.throwNotInitialized("home");
            throw null;
        }
        webView4.setWebViewClient(new PageWebViewClient(this, 1));
        FrameLayout frameLayout3 = new FrameLayout(this);
        // frameLayout3 becomes the fullscreen overlay. It is handed to the chrome client here but
        // only styled and attached to the root further down. That ordering works because nothing
        // can go fullscreen before setContentView runs.
        FullscreenChromeClient fullscreenChromeClient = new FullscreenChromeClient(this, frameLayout3);
        this.chromeClient = fullscreenChromeClient;
        WebView webView5 = this.homeView;
        if (webView5 == null) {
            NullChecks.throwNotInitialized("home");
            throw null;
        }
        webView5.setWebChromeClient(fullscreenChromeClient);
        WebView webView6 = this.homeView;
        if (webView6 == null) {
            NullChecks.throwNotInitialized("home");
            throw null;
        }
        frameLayout2.addView(webView6, new FrameLayout.LayoutParams(-1, -1));
        // Every padding and size in the shield panel goes through this callback's invoke and is
        // unboxed from Number.
        ActivityIntCallback activityIntCallback = new ActivityIntCallback(this, 1);
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(1);
        linearLayout2.setPadding(((Number) activityIntCallback.invoke(20)).intValue(), 
            ((Number) activityIntCallback.invoke(28)).intValue(), 
            ((Number) activityIntCallback.invoke(20)).intValue(), 
            ((Number) activityIntCallback.invoke(28)).intValue()
        );
        linearLayout2.addView(UiHelper.createFlaggedLabel(this, "Shield", 30.0f, 0, 8));
        LinearLayout linearLayout3 = new LinearLayout(this);
        linearLayout3.setOrientation(0);
        linearLayout3.setGravity(16);
        // Status card: an icon beside a two-line title. Gravity 16 is Gravity.CENTER_VERTICAL,
        // which lines the text column up with the icon.
        linearLayout3.setBackground(UiHelper.createRoundedBackground(UiHelper.cardColor, ((Number) activityIntCallback.invoke(16)).intValue()));
        linearLayout3.setPadding(
            ((Number) activityIntCallback.invoke(14)).intValue(), 
            ((Number) activityIntCallback.invoke(14)).intValue(), 
            ((Number) activityIntCallback.invoke(14)).intValue(), 
            ((Number) activityIntCallback.invoke(14)).intValue()
        );
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.ic_launcher);
        linearLayout3.addView(imageView, new LinearLayout.LayoutParams(
            ((Number) activityIntCallback.invoke(52)).intValue(), 
            ((Number) activityIntCallback.invoke(52)).intValue()
        ));
        LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout4.setOrientation(1);
        linearLayout4.setPadding(((Number) activityIntCallback.invoke(14)).intValue(), 0, 0, 0);
        linearLayout4.addView(UiHelper.createFlaggedLabel(this, "TBCPL Shield", 17.0f, 0, 8));
        linearLayout4.addView(UiHelper.createFlaggedLabel(this, "Active", 12.0f, UiHelper.dimTextColor, 16));
        linearLayout3.addView(linearLayout4);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams3.topMargin = ((Number) activityIntCallback.invoke(16)).intValue();
        linearLayout2.addView(linearLayout3, layoutParams3);
        linearLayout2.addView(createSectionHeader("Protection"));
        // The initial state comes from "blockingEnabled", defaulting to true, so a fresh install
        // shows blocking on.
        Switch blockingSwitch = new Switch(this);
        blockingSwitch.setText("Block ads, pop-ups & redirects");
        blockingSwitch.setTextSize(16.0f);
        blockingSwitch.setTextColor(UiHelper.textColor);
        SharedPreferences sharedPreferences = Preferences.prefs;
        if (sharedPreferences == null) {
            NullChecks.throwNotInitialized("prefs");
            throw null;
        }
        blockingSwitch.setChecked(sharedPreferences.getBoolean("blockingEnabled", true));
        // The listener is attached after setChecked, so restoring the saved state does not fire
        // it.
        blockingSwitch.setOnCheckedChangeListener(new BlockingSwitchListener());
        blockingSwitch.setBackground(UiHelper.createRoundedBackground(UiHelper.cardColor, ((Number) activityIntCallback.invoke(14)).intValue()));
        blockingSwitch.setPadding(
            ((Number) activityIntCallback.invoke(16)).intValue(), 
            ((Number) activityIntCallback.invoke(14)).intValue(), 
            ((Number) activityIntCallback.invoke(16)).intValue(), 
            ((Number) activityIntCallback.invoke(14)).intValue()
        );
        linearLayout2.addView(blockingSwitch, new LinearLayout.LayoutParams(-1, -2));
        TextView textViewCreateText = UiHelper.createFlaggedLabel(this, "Applies to sites opened from TBCPL. Re-open a site after changing this.", 12.0f, UiHelper.dimTextColor, 16);
        textViewCreateText.setPadding(
            ((Number) activityIntCallback.invoke(6)).intValue(), 
            ((Number) activityIntCallback.invoke(6)).intValue(), 
            0, 
            0
        );
        linearLayout2.addView(textViewCreateText);
        linearLayout2.addView(createSectionHeader("Adult content filter & stats"));
        // Created with empty text and stored in statsView; updateStats fills it in when the shield
        // tab is first selected.
        TextView textViewCreateText2 = UiHelper.createFlaggedLabel(this, "", 15.0f, 0, 24);
        textViewCreateText2.setBackground(UiHelper.createRoundedBackground(UiHelper.cardColor, ((Number) activityIntCallback.invoke(14)).intValue()));
        textViewCreateText2.setPadding(
            ((Number) activityIntCallback.invoke(16)).intValue(), 
            ((Number) activityIntCallback.invoke(14)).intValue(), 
            ((Number) activityIntCallback.invoke(16)).intValue(), 
            ((Number) activityIntCallback.invoke(14)).intValue()
        );
        textViewCreateText2.setLineSpacing(0.0f, 1.35f);
        this.statsView = textViewCreateText2;
        linearLayout2.addView(textViewCreateText2, new LinearLayout.LayoutParams(-1, -2));
        TextView footer = UiHelper.createFlaggedLabel(this, "The adult content filter is always on and is not affected by the switch above.\n\nAds: EasyList, EasyPrivacy, Peter Lowe's list and HaGeZi pop-up ads. 18+: HaGeZi NSFW plus 18+ category rules.", 12.0f, UiHelper.dimTextColor, 16);
        footer.setPadding(
            ((Number) activityIntCallback.invoke(6)).intValue(), 
            ((Number) activityIntCallback.invoke(8)).intValue(), 
            0, 
            0
        );
        linearLayout2.addView(footer);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(linearLayout2);
        scrollView.setBackgroundColor(UiHelper.backgroundColor);
        // Hidden from the start, so homeView is the only visible panel before selectTab(true) runs
        // below.
        scrollView.setVisibility(8);
        this.shieldView = scrollView;
        frameLayout2.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        // A height of 0 with weight 1 makes the content area take all the height the tab bar does
        // not use.
        linearLayout.addView(frameLayout2, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        LinearLayout linearLayout5 = new LinearLayout(this);
        linearLayout5.setOrientation(0);
        linearLayout5.setBackgroundColor(UiHelper.cardColor);
        TextView t1 = new TextView(this);
        t1.setText("⌂  Home");
        t1.setTextSize(14.0f);
        t1.setGravity(17);
        // Both tabs share one listener type and differ only in the int given to FlagAction, 0 for
        // home and 1 for shield.
        t1.setOnClickListener(new ActionClickListener(new FlagAction(this, 0), 0));
        this.homeTab = t1;
        TextView t2 = new TextView(this);
        t2.setText("🛡  Shield");
        t2.setTextSize(14.0f);
        t2.setGravity(17);
        t2.setOnClickListener(new ActionClickListener(new FlagAction(this, 1), 0));
        this.shieldTab = t2;
        TextView homeTabView = this.homeTab;
        if (homeTabView == null) {
            NullChecks.throwNotInitialized("tabHome");
            throw null;
        }
        // A width of 0 with weight 1 on each tab splits the bar into equal halves, each with a
        // height of 56 passed through dpToPx.
        linearLayout5.addView(homeTabView, new LinearLayout.LayoutParams(0, UiHelper.dpToPx(this, 56), 1.0f));
        TextView shieldTabView = this.shieldTab;
        if (shieldTabView == null) {
            NullChecks.throwNotInitialized("tabShield");
            throw null;
        }
        linearLayout5.addView(shieldTabView, new LinearLayout.LayoutParams(0, UiHelper.dpToPx(this, 56), 1.0f));
        linearLayout.addView(linearLayout5, new LinearLayout.LayoutParams(-1, -2));
        frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(-1, -1));
        // The fullscreen video overlay covers the content and stays gone until a custom view shows.
        frameLayout3.setBackgroundColor(-16777216);
        frameLayout3.setVisibility(8);
        frameLayout.addView(frameLayout3, new FrameLayout.LayoutParams(-1, -1));
        // Only from this point is the built tree on screen.
        setContentView(frameLayout);
        
        // Must come after all four view fields are assigned, otherwise it throws through
        // NullChecks.
        selectTab(true);
        String str3 = getIntent().getStringExtra("homeUrl");
        // Only start pages on the home site are accepted.
        if (str3 == null || !str3.startsWith("https://home.example/")) {
            str3 = "https://home.example/";
        }
        WebView webView7 = this.homeView;
        if (webView7 == null) {
            NullChecks.throwNotInitialized("home");
            throw null;
        }
        webView7.loadUrl(str3);
        
        // An "openUrl" extra goes to LoadUrlTask with flag 1 after 1200 ms on the main handler, so
        // it runs after the home page load has started.
        final String str4 = getIntent().getStringExtra("openUrl");
        if (str4 != null) {
            handler.postDelayed(new LoadUrlTask(this, str4, 1), 1200L);
        }
    }

    /**
     * setIntent makes later getIntent calls return this intent, not the one that first launched
     * the activity. Here "openUrl" runs after 300 ms with flag 0, without rebuilding the views.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        NullChecks.checkParameterIsNotNull(intent, "intent");
        super.onNewIntent(intent);
        setIntent(intent);
        final String str = intent.getStringExtra("openUrl");
        if (str != null) {
            handler.postDelayed(new LoadUrlTask(this, str, 0), 300L);
        }
    }

    /**
     * Saves the counters under "ads", "popups" and "adult", the keys TbcplApp reads at start.
     * apply() writes asynchronously, so onPause does not block on disk.
     */
    @Override
    public final void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = Preferences.prefs;
        if (sharedPreferences == null) {
            NullChecks.throwNotInitialized("prefs");
            throw null;
        }
        
        sharedPreferences.edit().putLong("ads", Preferences.adsBlocked)
            .putLong("popups", Preferences.popupsBlocked)
            .putLong("adult", Preferences.adultBlocked).apply();
            
        BlockStats.reportBlocked();
    }

    /**
     * Refreshes the counters when returning to a visible shield panel, since selectTab only
     * refreshes on a tab switch.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ScrollView scrollView = this.shieldView;
        if (scrollView == null) {
            NullChecks.throwNotInitialized("shield");
            throw null;
        }
        if (scrollView.getVisibility() == 0) {
            updateStats();
        }
    }
}
