/*
 * Sends each URL seen by its WebView to the static BrowserActivity.handlePopupUrl. The shared
 * handled flag, the pop-up callback, the owning activity and this client's WebView go with it, and
 * handlePopupUrl decides the outcome.
 */
package app.blocker;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalralin.tbcpl.BrowserActivity;

import runtime.BooleanHolder;

import kotlin.jvm.internal.Intrinsics;

/**
 * Client for a WebView that never shows pages itself. Every URL it starts or is asked to load is
 * handed to BrowserActivity.handlePopupUrl.
 */
public final class UrlWebViewClient extends WebViewClient {
    /**
     * A mutable flag passed on every handlePopupUrl call; this class never reads or writes it
     * itself.
     */
    public final BooleanHolder handled;
    public final BrowserActivity activity;
    public final WebView webView;
    public final PopupUrlCallback popupCallback;

    public UrlWebViewClient(final BooleanHolder handled, final PopupUrlCallback popupCallback, final BrowserActivity activity, final WebView webView) {
        this.handled = handled;
        this.popupCallback = popupCallback;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final void onPageStarted(final WebView v, final String url, final Bitmap ignored) {
        Intrinsics.checkNotNullParameter(v, "v");
        // Null and about:blank are skipped, so only a real target URL reaches handlePopupUrl from
        // a page start.
        if (!(url == null || Intrinsics.areEqual(url, "about:blank"))) {
            final PopupUrlCallback tmp = this.popupCallback;
            BrowserActivity.handlePopupUrl(this.handled, tmp, this.activity, this.webView, url);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView v, final WebResourceRequest r) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(r, "r");
        // Unlike onPageStarted, no null or about:blank filter applies here; every requested URL is
        // passed on as a string.
        final String uriStr = r.getUrl().toString();

        final PopupUrlCallback tmp = popupCallback;
        final BrowserActivity activity2 = activity;
        BrowserActivity.handlePopupUrl(handled, tmp, activity2, webView, uriStr);
        // Always cancels the load here, since handlePopupUrl handles the URL.
        return true;
    }
}
