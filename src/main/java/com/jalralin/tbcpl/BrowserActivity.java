/*
 * Builds a full-screen in-app browser around one WebView and keeps block feedback in view while
 * pages load. onCreate reads the blocking preference, builds the whole view tree in code, and sets
 * up the WebView with a JS bridge, an injected script and its clients. It then starts navigation
 * to the intent's "url" extra. Block reports arrive through onBlocked and showAdultBlocked, which
 * update the toast, the 18+ overlay, the badge and the shared counters in Preferences; onPause
 * saves those counters. The view fields stay null until onCreate fills them, so most methods check
 * each one and call NullChecks.throwUninitialized if it is still null.
 */
package com.jalralin.tbcpl;

import startup.StartupCheck;

import kotlin.Pair;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.blocker.ActivityIntCallback;
import app.blocker.BlockStats;
import app.blocker.ButtonClickListener;
import app.blocker.DelayedNavigation;
import app.blocker.FullscreenChromeClient;
import app.blocker.JsBridge;
import app.blocker.NavActionCallback;
import app.blocker.PageWebViewClient;
import app.blocker.Preferences;
import app.blocker.PopupUrlCallback;
import app.blocker.UiHelper;
import app.blocker.UrlFilter;
import app.blocker.WebViewDestroyer;

import tasks.AssetWarmupTask;

import java.util.Arrays;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import runtime.BooleanHolder;
import runtime.NullChecks;

import callbacks.MessageSink;

import scripts.ContextUtilKt;

public final class BrowserActivity extends Activity {

    /**
     * updateNavButtons also reads webView, but treats null as "no history" instead of throwing.
     */
    public WebView webView;
    public TextView domainView;
    public TextView titleView;
    public TextView badge;
    public ProgressBar progressBar;
    public TextView btnBack;
    public TextView btnForward;
    /**
     * Set near the end of onCreate; onBackPressed reads its customView to decide whether back
     * should leave fullscreen first.
     */
    public FullscreenChromeClient chrome;
    /**
     * Only written in onBlocked when a message is shown, so it belongs to the toast currently on
     * screen.
     */
    public Uri lastUri;
    /**
     * Incremented on every onBlocked call whatever the type, and added to blockedCount in the
     * badge; unlike the Preferences counters it belongs to this activity and is not saved.
     */
    public int popupCount;

    /**
     * Full-size overlay stacked above the WebView in the same frame; onBackPressed checks its
     * visibility.
     */
    public LinearLayout blockedPage;
    public TextView blockedHost;

    public LinearLayout toastLayout;
    public TextView toastText;
    public TextView toastOpen;
    public boolean pageShown;
    public String lastUrl;
    /**
     * Holds what ContextUtilKt.installScript returned in onCreate.
     */
    public boolean scriptInstalled;

    /**
     * Defaults to true and is overwritten from the "blockingEnabled" preference in onCreate,
     * before the badge colour and the injected script depend on it.
     */
    public boolean blockingEnabled = true;

    /**
     * The shown code only reads it, in updateBadge.
     */
    public final AtomicInteger blockedCount = new AtomicInteger(0);
    /**
     * Bound to the main looper, so the toast timer, the startup check and the popup-view release
     * all run on the UI thread; onDestroy clears everything queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted once, 1000 ms after onCreate finishes its setup.
     */
    public final StartupCheck startupCheck = new StartupCheck(8, this);
    /**
     * A single shared instance lets onBlocked cancel the pending run before scheduling it again.
     */
    public final AssetWarmupTask hideToastTask = new AssetWarmupTask(2, this);

    // Passes only the first URL a popup reports to the callback, then releases the popup view.
    public static final void handlePopupUrl(BooleanHolder handled, PopupUrlCallback callback, BrowserActivity activity, WebView view, String url) {
        // The holder is shared by all reports from one popup; once it is set, later URLs are
        // ignored.
        if (handled.value) {
            return;
        }
        // Set before the callback runs, so a report that arrives during the callback also returns
        // early.
        handled.value = true;
        // A null URL is passed on as a null Uri instead of being parsed.
        callback.invoke(url != null ? Uri.parse(url) : null);
        // Posted rather than run inline, so the view is released only after the current call has
        // returned to the main looper.
        activity.handler.post(new WebViewDestroyer(view, 0));
    }

    /**
     * Counts a block of any type and logs it; a non-null message also shows the bottom toast,
     * while a null message changes only the counters and the badge.
     */
    public final void onBlocked(String type, Uri uri, String message) {
        this.popupCount++;
        // Locks the Preferences singleton so that concurrent increments of the shared static
        // counter are not lost.
        synchronized (Preferences.INSTANCE) {
            Preferences.popupsBlocked += 1L;
        }

        Log.i("SafeViewBrowser", "Blocked " + type + ": " + uri);
        if (message != null) {
            TextView textView = this.toastText;
            if (textView == null) NullChecks.throwUninitialized("toastText");
            textView.setText(message);
            this.lastUri = uri;
            TextView textView2 = this.toastOpen;
            if (textView2 == null) NullChecks.throwUninitialized("toastOpen");
            String scheme;
            // Matches any scheme that begins with "http", so both http and https show Open; a null
            // uri or a missing scheme leaves it false.
            boolean isWebUrl = uri != null && (scheme = uri.getScheme()) != null
                    && scheme.startsWith("http");
            // 0 is View.VISIBLE and 8 is View.GONE, so for non-web targets the Open action takes
            // up no space.
            textView2.setVisibility(isWebUrl ? 0 : 8);
            LinearLayout linearLayout = this.toastLayout;
            if (linearLayout == null) NullChecks.throwUninitialized("toast");
            linearLayout.setVisibility(View.VISIBLE);
            // Cancelling and then reposting restarts the 3.5 s delay, so hideToastTask runs 3500
            // ms after the latest message, not the first: messages at 0 s and 2 s lead to a single
            // run at 5.5 s.
            this.handler.removeCallbacks(this.hideToastTask);
            this.handler.postDelayed(this.hideToastTask, 3500L);
        }
        // Runs whether or not a toast was shown, because popupCount has changed either way.
        updateBadge();
    }

    /**
     * Covers the page with the 18+ overlay naming the host. It increases only
     * Preferences.adultBlocked and leaves popupCount and the badge unchanged. uri must be
     * non-null, because getHost is called on it.
     */
    public final void showAdultBlocked(Uri uri) {
        TextView textView = this.blockedHost;
        if (textView == null) NullChecks.throwUninitialized("blockedHost");
        textView.setText(UrlFilter.getHostName(uri));
        LinearLayout linearLayout = this.blockedPage;
        if (linearLayout == null) NullChecks.throwUninitialized("blockedPage");
        linearLayout.setVisibility(View.VISIBLE);
        synchronized (Preferences.INSTANCE) {
            Preferences.adultBlocked += 1L;
        }
        String host = uri.getHost();
        // A missing host is logged as an empty string, so the event always carries the "host" key.
        BlockStats.logEvent("adult_blocked", new Pair<String, Object>("host", host == null ? "" : host));
        Log.i("SafeViewBrowser", "Blocked 18+: " + uri);
    }

    public final void updateBadge() {
        TextView textView = this.badge;
        if (textView == null) NullChecks.throwUninitialized("badge");
        // The badge shows the sum of both counts: blockedCount 3 and popupCount 2 give a label
        // ending in "5".
        textView.setText("\uD83D\uDEE1 " + (this.blockedCount.get() + this.popupCount));
    }

    /**
     * Each arrow is enabled and fully opaque only when the WebView has history in that direction;
     * otherwise it is disabled and dimmed to 35% alpha.
     */
    public final void updateNavButtons() {
        boolean canBack = true;
        TextView textView = this.btnBack;
        if (textView == null) NullChecks.throwUninitialized("btnBack");
        WebView webView = this.webView;
        if (!(webView != null && webView.canGoBack())) {
            canBack = false;
        }
        textView.setEnabled(canBack);
        textView.setAlpha(canBack ? 1.0f : 0.35f);
        TextView textView3 = this.btnForward;
        if (textView3 == null) NullChecks.throwUninitialized("btnFwd");
        WebView webView3 = this.webView;
        boolean canForward = webView3 != null && webView3.canGoForward();
        textView3.setEnabled(canForward);
        textView3.setAlpha(canForward ? 1.0f : 0.35f);
    }

    public final void updateDomain(Uri uri) {
        TextView textView = this.domainView;
        if (textView == null) NullChecks.throwUninitialized("domainView");
        // The lock prefix is added only when the scheme is exactly "https"; http, other schemes
        // and a null uri show the bare host.
        textView.setText((NullChecks.areEqual(uri != null ? uri.getScheme() : null, "https") ? "\uD83D\uDD12 " : "") + UrlFilter.getHostName(uri));
    }

    /**
     * Back is handled by the first layer that applies: the fullscreen custom view, then the 18+
     * overlay, then WebView history, and only after those the default Activity behaviour.
     */
    @Override
    public final void onBackPressed() {
        FullscreenChromeClient fullscreenChromeClient = this.chrome;
        if (fullscreenChromeClient == null) NullChecks.throwUninitialized("chrome");
        if (fullscreenChromeClient.customView != null) {
            FullscreenChromeClient fullscreenChromeClient2 = this.chrome;
            if (fullscreenChromeClient2 == null) NullChecks.throwUninitialized("chrome");
            fullscreenChromeClient2.onHideCustomView();
            return;
        }
        LinearLayout linearLayout = this.blockedPage;
        if (linearLayout == null) NullChecks.throwUninitialized("blockedPage");
        if (linearLayout.getVisibility() == View.VISIBLE) {
            LinearLayout linearLayout2 = this.blockedPage;
            if (linearLayout2 == null) NullChecks.throwUninitialized("blockedPage");
            // The overlay is hidden before going back, so the previous page shows again. With no
            // history the activity finishes instead of revealing the page behind the overlay.
            linearLayout2.setVisibility(8);
            WebView webView = this.webView;
            if (webView == null) NullChecks.throwUninitialized("web");
            if (webView.canGoBack()) {
                WebView webView3 = this.webView;
                if (webView3 == null) NullChecks.throwUninitialized("web");
                webView3.goBack();
                return;
            }
            finish();
            return;
        }
        WebView webView4 = this.webView;
        if (webView4 == null) NullChecks.throwUninitialized("web");
        if (webView4.canGoBack()) {
            WebView webView5 = this.webView;
            if (webView5 == null) NullChecks.throwUninitialized("web");
            webView5.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Order matters here. The preference is read before the badge is styled and the script is
     * built. setContentView must come before findViewById can find the fullscreen container. The
     * bridge, script and clients are all attached before navigation starts. Preferences.prefs must
     * already be initialised, or the first read throws.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.styleSystemBars(this);

        SharedPreferences sharedPreferences = Preferences.prefs;
        if (sharedPreferences == null) NullChecks.throwUninitialized("prefs");
        this.blockingEnabled = sharedPreferences.getBoolean("blockingEnabled", true);

        String stringExtra = getIntent().getStringExtra("url");
        // Without a "url" extra, the activity opens a fixed start page.
        if (stringExtra == null) stringExtra = "https://safeview.example/";
        Uri uri = Uri.parse(stringExtra);

        // This frame stacks two layers: the main vertical column, and the fullscreen container,
        // which is added later so it draws on top.
        final FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(UiHelper.backgroundColor);

        LinearLayout webContainer = new LinearLayout(this);
        final LinearLayout root = webContainer;
        root.setOrientation(LinearLayout.VERTICAL);

        ActivityIntCallback dp = new ActivityIntCallback(this, 0);

        // Header
        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Gravity 16 is CENTER_VERTICAL, so the close button, the text and the badge line up on
        // one axis.
        headerLayout.setGravity(16);
        headerLayout.setPadding(((Number) dp.invoke(8)).intValue(), ((Number) dp.invoke(6)).intValue(), ((Number) dp.invoke(10)).intValue(), ((Number) dp.invoke(6)).intValue());

        TextView closeBtn = UiHelper.createButton(this, "✕", "Close", new NavActionCallback(this, 4));
        closeBtn.setBackground(UiHelper.createRoundedBackground(UiHelper.cardColor, ((Number) dp.invoke(18)).intValue()));
        closeBtn.setTextSize(16.0f);
        headerLayout.addView(closeBtn, new LinearLayout.LayoutParams(((Number) dp.invoke(38)).intValue(), ((Number) dp.invoke(38)).intValue()));

        LinearLayout textStack = new LinearLayout(this);
        textStack.setOrientation(LinearLayout.VERTICAL);
        textStack.setPadding(((Number) dp.invoke(10)).intValue(), 0, ((Number) dp.invoke(6)).intValue(), 0);

        TextView newDomainView = UiHelper.createFlaggedLabel(this, "", 15f, 0, 8);
        newDomainView.setMaxLines(1);
        newDomainView.setEllipsize(TextUtils.TruncateAt.END);
        this.domainView = newDomainView;

        TextView newTitleView = UiHelper.createFlaggedLabel(this, "", 11f, UiHelper.dimTextColor, 16);
        newTitleView.setMaxLines(1);
        newTitleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView = newTitleView;
        
        textStack.addView(this.domainView);
        textStack.addView(this.titleView);
        // Width 0 with weight 1 makes the domain/title stack take all the width left between the
        // close button and the badge.
        headerLayout.addView(textStack, new LinearLayout.LayoutParams(0, -2, 1.0f));

        TextView newBadge = UiHelper.createFlaggedLabel(this, "🛡 0", 12f, 0, 8);
        // The badge colour reflects blockingEnabled as read at startup: accent when on, dim when
        // off.
        newBadge.setBackground(UiHelper.createRoundedBackground(this.blockingEnabled ? UiHelper.accentColor : UiHelper.dimTextColor, ((Number) dp.invoke(14)).intValue()));
        newBadge.setPadding(((Number) dp.invoke(10)).intValue(), ((Number) dp.invoke(5)).intValue(), ((Number) dp.invoke(10)).intValue(), ((Number) dp.invoke(5)).intValue());
        newBadge.setContentDescription("Blocked items");
        this.badge = newBadge;
        headerLayout.addView(newBadge);
        
        root.addView(headerLayout, new LinearLayout.LayoutParams(-1, -2));

        ProgressBar newProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        newProgressBar.setMax(100);
        newProgressBar.setProgressTintList(ColorStateList.valueOf(UiHelper.accentColor));
        // Starts GONE; a max of 100 gives a percentage scale.
        newProgressBar.setVisibility(8);
        this.progressBar = newProgressBar;
        root.addView(newProgressBar, new LinearLayout.LayoutParams(-1, ((Number) dp.invoke(3)).intValue()));

        FrameLayout webFrame = new FrameLayout(this);
        WebView newWebView = new WebView(this);
        this.webView = newWebView;
        // The WebView, the 18+ overlay and the toast share one frame. Later children draw above
        // earlier ones, so the overlay and the toast cover the page.
        webFrame.addView(newWebView, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout overlay = new LinearLayout(this);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(17);
        overlay.setBackgroundColor(UiHelper.backgroundColor);
        overlay.setVisibility(8);
        overlay.setPadding(((Number) dp.invoke(32)).intValue(), ((Number) dp.invoke(32)).intValue(), ((Number) dp.invoke(32)).intValue(), ((Number) dp.invoke(32)).intValue());
        // Clickable, so taps on the overlay are used up here instead of reaching the WebView
        // underneath.
        overlay.setClickable(true);
        this.blockedPage = overlay;

        TextView adIcon = UiHelper.createLabel(this, "18+", 32.0f, UiHelper.accentColor, true);
        adIcon.setGravity(17);
        adIcon.setBackground(UiHelper.createRoundedBackground(654269242, ((Number) dp.invoke(48)).intValue()));
        this.blockedPage.addView(adIcon, new LinearLayout.LayoutParams(((Number) dp.invoke(96)).intValue(), ((Number) dp.invoke(96)).intValue()));

        TextView title = UiHelper.createFlaggedLabel(this, "Blocked: 18+ content", 22f, 0, 8);
        title.setGravity(17);
        title.setPadding(0, ((Number) dp.invoke(16)).intValue(), 0, ((Number) dp.invoke(6)).intValue());
        this.blockedPage.addView(title);

        TextView newBlockedHost = UiHelper.createFlaggedLabel(this, "", 14f, UiHelper.dimTextColor, 16);
        newBlockedHost.setGravity(17);
        newBlockedHost.setTypeface(Typeface.MONOSPACE);
        this.blockedHost = newBlockedHost;
        this.blockedPage.addView(newBlockedHost);

        TextView disclaimer = UiHelper.createFlaggedLabel(this, "SafeView blocks adult websites and 18+ categories. This filter is always on.", 13f, UiHelper.dimTextColor, 16);
        disclaimer.setGravity(17);
        disclaimer.setPadding(0, ((Number) dp.invoke(10)).intValue(), 0, ((Number) dp.invoke(16)).intValue());
        this.blockedPage.addView(disclaimer);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(17);

        TextView backToBackBtn = UiHelper.createLabel(this, "Go back", 15f, UiHelper.textColor, true);
        backToBackBtn.setBackground(UiHelper.createRoundedBackground(UiHelper.cardColor, ((Number) dp.invoke(20)).intValue()));
        backToBackBtn.setPadding(((Number) dp.invoke(18)).intValue(), ((Number) dp.invoke(10)).intValue(), ((Number) dp.invoke(18)).intValue(), ((Number) dp.invoke(10)).intValue());
        backToBackBtn.setOnClickListener(new ButtonClickListener(this, 0));

        TextView closeBlockedBtn = UiHelper.createLabel(this, "Close", 15f, UiHelper.textColor, true);
        closeBlockedBtn.setBackground(UiHelper.createRoundedBackground(UiHelper.accentColor, ((Number) dp.invoke(20)).intValue()));
        closeBlockedBtn.setPadding(((Number) dp.invoke(22)).intValue(), ((Number) dp.invoke(10)).intValue(), ((Number) dp.invoke(22)).intValue(), ((Number) dp.invoke(10)).intValue());
        closeBlockedBtn.setOnClickListener(new ButtonClickListener(this, 1));

        buttons.addView(backToBackBtn);
        // An empty View of fixed width separates the two buttons.
        buttons.addView(new View(this), new LinearLayout.LayoutParams(((Number) dp.invoke(12)).intValue(), 1));
        buttons.addView(closeBlockedBtn);
        this.blockedPage.addView(buttons);

        webFrame.addView(this.blockedPage, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout newToastLayout = new LinearLayout(this);
        newToastLayout.setOrientation(LinearLayout.HORIZONTAL);
        newToastLayout.setGravity(16);
        newToastLayout.setVisibility(8);
        newToastLayout.setBackground(UiHelper.createRoundedBackground(UiHelper.cardColor, ((Number) dp.invoke(12)).intValue()));
        newToastLayout.setPadding(((Number) dp.invoke(14)).intValue(), ((Number) dp.invoke(10)).intValue(), ((Number) dp.invoke(14)).intValue(), ((Number) dp.invoke(10)).intValue());
        newToastLayout.setElevation(((Number) dp.invoke(6)).intValue());
        this.toastLayout = newToastLayout;

        TextView newToastText = UiHelper.createFlaggedLabel(this, "", 13f, 0, 24);
        newToastText.setMaxLines(1);
        newToastText.setEllipsize(TextUtils.TruncateAt.END);
        this.toastText = newToastText;

        this.toastLayout.addView(UiHelper.createFlaggedLabel(this, "✋ ", 14f, UiHelper.accentColor, 16));
        this.toastLayout.addView(this.toastText, new LinearLayout.LayoutParams(0, -2, 1.0f));

        TextView newToastOpen = UiHelper.createLabel(this, "Open", 13f, UiHelper.accentColor, true);
        newToastOpen.setPadding(((Number) dp.invoke(12)).intValue(), 0, 0, 0);
        newToastOpen.setOnClickListener(new ButtonClickListener(this, 2));
        this.toastOpen = newToastOpen;
        this.toastLayout.addView(newToastOpen);

        // MATCH_PARENT (-1) width, WRAP_CONTENT (-2) height and gravity 80 (BOTTOM) keep the toast
        // at the bottom of the page area, with margins on every side.
        FrameLayout.LayoutParams toastParams = new FrameLayout.LayoutParams(-1, -2, 80);
        toastParams.setMargins(((Number) dp.invoke(12)).intValue(), ((Number) dp.invoke(12)).intValue(), ((Number) dp.invoke(12)).intValue(), ((Number) dp.invoke(12)).intValue());
        webFrame.addView(this.toastLayout, toastParams);

        // Height 0 with weight 1 gives the page frame all the vertical space not taken by the
        // header, the progress bar and the nav row.
        root.addView(webFrame, new LinearLayout.LayoutParams(-1, 0, 1.0f));

        LinearLayout navRow = new LinearLayout(this);
        navRow.setOrientation(LinearLayout.HORIZONTAL);
        navRow.setPadding(0, ((Number) dp.invoke(2)).intValue(), 0, ((Number) dp.invoke(2)).intValue());

        TextView newBtnBack = UiHelper.createButton(this, "‹", "Back", new NavActionCallback(this, 5));
        newBtnBack.setTextSize(30f);
        this.btnBack = newBtnBack;

        TextView newBtnForward = UiHelper.createButton(this, "›", "Forward", new NavActionCallback(this, 0));
        newBtnForward.setTextSize(30f);
        this.btnForward = newBtnForward;

        TextView btnRefresh = UiHelper.createButton(this, "⟳", "Reload", new NavActionCallback(this, 1));
        btnRefresh.setTextSize(24f);

        TextView btnShare = UiHelper.createButton(this, "⇪", "Share", new NavActionCallback(this, 2));
        btnShare.setTextSize(22f);

        TextView btnBrowser = UiHelper.createButton(this, "🧭", "Open in browser", new NavActionCallback(this, 3));
        btnBrowser.setTextSize(20f);

        // Each of the five buttons gets width 0 and weight 1, so they split the row evenly at a
        // fixed height of 50 dp.
        for (TextView btn : (List<TextView>) Arrays.asList(new TextView[]{newBtnBack, this.btnForward, btnRefresh, btnShare, btnBrowser})) {
            navRow.addView(btn, new LinearLayout.LayoutParams(0, UiHelper.dpToPx(this, 50), 1.0f));
        }
        root.addView(navRow, new LinearLayout.LayoutParams(-1, -2));

        frameLayout.addView(root, new FrameLayout.LayoutParams(-1, -1));

        // findViewById uses the fs_overlay id to locate this container for the chrome client
        // below; it starts GONE.
        FrameLayout fsContainer = new FrameLayout(this);
        fsContainer.setId(R.id.fs_overlay);
        fsContainer.setBackgroundColor(-16777216);
        fsContainer.setVisibility(8);
        frameLayout.addView(fsContainer, new FrameLayout.LayoutParams(-1, -1));

        setContentView(frameLayout);
        // Sets the initial state of both arrows; the new WebView has no history yet, so both start
        // disabled.
        updateNavButtons();

        WebView webView = this.webView;
        if (webView == null) NullChecks.throwUninitialized("web");
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setMediaPlaybackRequiresUserGesture(false);
        // With multiple windows supported, requests to open a window go to the chrome client's
        // onCreateWindow, while script calls that would open a window automatically are refused.
        ws.setSupportMultipleWindows(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        // Compatibility mode lets some insecure subresources load on https pages instead of
        // blocking all of them.
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setBackgroundColor(UiHelper.backgroundColor);
        // Third-party cookie acceptance is set per WebView, so the call has to name this instance.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // Exposes JsBridge to page scripts as the global TBCPLNative; it is added before any load
        // starts, so the first page can reach it.
        webView.addJavascriptInterface(new JsBridge(new MessageSink(1, this)), "TBCPLNative");

        // The script's content depends on blockingEnabled.
        this.scriptInstalled = ContextUtilKt.installScript(webView, ContextUtilKt.buildScript(this.blockingEnabled));
        webView.setWebViewClient(new PageWebViewClient(this, 0));
        // fs_overlay can be found here only because setContentView has already run.
        FullscreenChromeClient chr = new FullscreenChromeClient(this, (FrameLayout) findViewById(R.id.fs_overlay));
        this.chrome = chr;
        webView.setWebChromeClient(chr);

        String host = uri.getHost();
        BlockStats.logEvent("site_open", new Pair<String, Object>("host", host != null ? host : ""));
        // Navigation is handed to DelayedNavigation on a new thread, after the clients and the
        // bridge are in place.
        new Thread(new DelayedNavigation(this, uri, 0)).start();
        // If the activity is destroyed before this delay ends, onDestroy cancels the startup
        // check.
        this.handler.postDelayed(this.startupCheck, 1000L);
    }

    @Override
    public final void onDestroy() {
        // Clearing every pending callback first stops the toast timer, the startup check and popup
        // releases from running against a destroyed WebView.
        this.handler.removeCallbacksAndMessages(null);
        WebView webView = this.webView;
        if (webView == null) NullChecks.throwUninitialized("web");
        webView.stopLoading();
        WebView webView3 = this.webView;
        if (webView3 == null) NullChecks.throwUninitialized("web");
        // stopLoading runs before destroy, so no load is still in progress when the WebView is
        // torn down.
        webView3.destroy();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = Preferences.prefs;
        if (sharedPreferences == null) NullChecks.throwUninitialized("prefs");
        // Writes the three shared counters on every pause. apply updates memory at once and writes
        // to disk asynchronously, so the counts survive if the process is killed later.
        sharedPreferences.edit().putLong("ads", Preferences.adsBlocked).putLong("popups", Preferences.popupsBlocked).putLong("adult", Preferences.adultBlocked).apply();
    }
}
