/*
 * Handles clicks on BrowserActivity buttons, with the marker choosing the action. Marker 0 hides
 * the blocked page and goes back in the WebView, or finishes the activity when there is no
 * history. Marker 1 finishes the activity. Any other marker reloads activity.lastUri unless the
 * filter blocks it, then hides the toast.
 */
package app.blocker;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.jalralin.tbcpl.BrowserActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ButtonClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final int marker;

    public ButtonClickListener(final BrowserActivity activity, final int marker) {
        this.activity = activity;
        this.marker = marker;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.marker) {
            case 0:
                final BrowserActivity activity = this.activity;
                // Each activity field is checked before use, and a null field throws with its
                // property name.
                final View blockedPage = activity.blockedPage;
                if (blockedPage == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blockedPage");
                    throw null;
                }
                // Hides the blocked page (View.GONE) so the WebView is visible again before
                // navigating.
                blockedPage.setVisibility(8);
                final WebView web = activity.webView;
                if (web == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                if (web.canGoBack()) {
                    final WebView webView = activity.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    webView.goBack();
                } else {
                    // With no history to return to, leaving the blocked page means closing the
                    // activity.
                    activity.finish();
                }
                return;
            
            case 1:
                this.activity.finish();
                return;
            default:
                final BrowserActivity activity2 = this.activity;
                // lastUri may be null, in which case nothing loads but the toast is still hidden.
                final Uri uri = activity2.lastUri;
                // Only a non-blocked URI loads. lastUrl is set first so checkNavigation recognises
                // this load, clears the marker and does not treat it as a redirect.
                if (uri != null && !UrlFilter.isBlocked(uri)) {
                    activity2.lastUrl = uri.toString();
                    final WebView webView2 = activity2.webView;
                    if (webView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    final String uriStr = uri.toString();
                    webView2.loadUrl(uriStr);
                }
                // The toast is hidden in every case of this branch, whether the URI was loaded,
                // blocked or absent.
                final View toast = activity2.toastLayout;
                if (toast == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("toast");
                    throw null;
                }
                toast.setVisibility(8);
            
        }
    }
}
