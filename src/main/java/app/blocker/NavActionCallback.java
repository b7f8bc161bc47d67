/*
 * Runs one toolbar action on BrowserActivity's WebView, chosen by action: 0 forward, 1 reload, 2
 * share, 3 open in an external app, 4 finish the activity, and any other value back. Forward and
 * back do nothing when there is no history in that direction. Share and open do nothing when the
 * WebView has no URL.
 */
package app.blocker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.jalralin.tbcpl.BrowserActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NavActionCallback implements Function0 {
    public final BrowserActivity activity;
    public final int action;

    public NavActionCallback(final BrowserActivity activity, final int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.action) {
            case 4:
                this.activity.finish();
                return unit;
            case 0:
                return forward(unit);
            case 1:
                return reload(unit);
            case 2:
                return share(unit);
            case 3:
                return openInBrowser(unit);
            
            // Any action outside 0 to 4, for example 5 or -1, falls through to back.
            default:
                return back(unit);
        }
    }

    private final Unit openInBrowser(final Unit unit) {
        final BrowserActivity activity = this.activity;
        final WebView webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // getUrl is null before any page has loaded, and then nothing is started.
        final String url = webView.getUrl();
        if (url != null) {
            try {
                // An ActivityNotFoundException, raised when no app can view the URL, is caught and
                // ignored, so the button silently does nothing.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ignored) { }
        }
        return unit;
    }

    private final Unit share(final Unit unit) {
        final BrowserActivity activity = this.activity;
        final WebView webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        final String url = webView.getUrl();
        if (url != null) {
            final Intent prompt = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, url);
            // The plain-text send intent is wrapped in a chooser titled Share link, so the user
            // picks the target app.
            activity.startActivity(Intent.createChooser(prompt, "Share link"));
        }
        return unit;
    }

    private final Unit forward(final Unit unit) {
        WebView webView = this.activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // Forward is attempted only when the WebView history has a forward entry.
        if (webView.canGoForward()) {
            webView = this.activity.webView;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            webView.goForward();
        }
        return unit;
    }

    private final Unit reload(final Unit unit) {
        final BrowserActivity activity = this.activity;
        final View blockedPage = activity.blockedPage;
        if (blockedPage == null) {
            Intrinsics.throwUninitializedPropertyAccessException("blockedPage");
            throw null;
        }
        // Reload hides the blocked page first so the reloaded page becomes visible. Back and
        // forward in this class do not hide it.
        blockedPage.setVisibility(8);
        final WebView webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        webView.reload();
        return unit;
    }

    private final Unit back(final Unit unit) {
        final BrowserActivity activity = this.activity;
        final WebView webView = activity.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        if (webView.canGoBack()) {
            final WebView wv2 = activity.webView;
            if (wv2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            wv2.goBack();
        }
        return unit;
    }
}
