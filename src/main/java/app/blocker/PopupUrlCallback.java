/*
 * Decides what happens to a pop-up URL in BrowserActivity. A URL that UrlFilter.isBlocked matches
 * shows the blocked page. A user-initiated pop-up on the same site as the current page loads in
 * the main WebView. Everything else, including a null URL, is reported to onBlocked as a popup,
 * with a message naming the host when there is one.
 */
package app.blocker;

import android.net.Uri;
import android.webkit.WebView;

import com.jalralin.tbcpl.BrowserActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PopupUrlCallback implements Function1 {
    public final BrowserActivity activity;
    public final boolean userInitiated;

    public PopupUrlCallback(final BrowserActivity activity, final boolean userInitiated) {
        this.activity = activity;
        this.userInitiated = userInitiated;
    }

    @Override
    public final Object invoke(Object uo) {
        final BrowserActivity activity = this.activity;
        final boolean userInitiated = this.userInitiated;

        // The argument must be a Uri or null; anything else throws on this cast.
        final Uri url = (Uri) uo;
        final String str;
        if (url != null) {
            // isBlocked takes precedence even when the pop-up was user-initiated.
            if (!UrlFilter.isBlocked(url)) {
                if (userInitiated && url != null) {
                    var str1 = "";
                    final WebView webView = activity.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    final String uriStr = webView.getUrl();
                    if (uriStr != null) str1 = uriStr;
                    
                    // The current page URL, or the empty string when there is none, is compared
                    // with the pop-up target. A same-site target replaces the current page instead
                    // of opening a window.
                    if (UrlFilter.isSameSite(url, Uri.parse(str1))) {
                        final WebView web2 = activity.webView;
                        if (web2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        web2.loadUrl(url.toString());
                        return Unit.INSTANCE;
                    }
                }

                if (url != null) {
                    if (url.getHost() != null) {
                        str = " to ".concat(url.getHost());
                    } else {
                        str = "";
                    }
                } else {
                    str = "";
                }

                final String display = "Blocked pop-up".concat(str);
                activity.onBlocked("popup", url, display);
            } else {
                activity.showAdultBlocked(url);
            }
        } else {
            final String display = "Blocked pop-up" + "";
            activity.onBlocked("popup", url, display);
        }
        return Unit.INSTANCE;
    }
}
