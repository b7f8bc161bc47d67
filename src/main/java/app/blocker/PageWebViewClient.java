/*
 * A WebViewClient shared by two activities, with mode choosing the behaviour. Mode 0 serves
 * BrowserActivity and applies the blocking rules: page start injects the blocking script,
 * navigation goes through checkNavigation, 18+ and ad requests get empty bodies, and history
 * updates stop 18+ pages. Results go back through the activity's handler, counters and flags. Any
 * other mode serves MainActivity: it injects a host-hiding and fullscreen script at page start and
 * sends main-frame URLs for other sites to MainActivity.routeUri.
 */
package app.blocker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalralin.tbcpl.BrowserActivity;
import com.jalralin.tbcpl.MainActivity;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;

import scripts.ContextUtilKt;

public final class PageWebViewClient extends WebViewClient {
    public final Activity activity;
    /**
     * 0 selects the BrowserActivity paths. Any other value casts activity to MainActivity, so mode
     * must match the activity type or the casts throw.
     */
    public final int mode;

    public PageWebViewClient(final Activity activity, final int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap bitmap) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "view");
                final BrowserActivity activity = (BrowserActivity) this.activity;
                // A null url passes a null Uri to updateDomain.
                final Uri uri = (url != null) ? Uri.parse(url) : null;
                activity.updateDomain(uri);
                // Injects the blocking script at each page start unless scriptInstalled is set. The
                // script is built from the current blockingEnabled value.
                if (!activity.scriptInstalled) view.evaluateJavascript(ContextUtilKt.buildScript(activity.blockingEnabled), null);
                activity.updateNavButtons();
                break;
            default:
                Intrinsics.checkNotNullParameter(view, "view");
                final MainActivity actmain = (MainActivity) this.activity;
                // Unless filterInstalled is set, the script runs at every page start. It sets
                // window.__tbcplHiddenHosts to a JSON array of UrlFilter.hiddenHosts and then
                // appends the catalogFilter and fullscreen script texts. Both texts must be
                // initialised, or this throws with the property name.
                if (!actmain.filterInstalled) {
                    final String hiddenHosts = new JSONArray((Collection) UrlFilter.hiddenHosts).toString();
                    final String catalogFilter = ContextUtilKt.catalogFilter;
                    if (catalogFilter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("catalogFilter");
                        throw null;
                    }
                    final String fullscreen = ContextUtilKt.fullscreen;
                    if (fullscreen == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("fullscreen");
                        throw null;
                    }
                    final String js = 
                        "window.__tbcplHiddenHosts=" + hiddenHosts + ";\n" + (
                            catalogFilter
                            + fullscreen
                        );
                    view.evaluateJavascript(js, null);
                }
        }
    }

    @Override
    public void onPageFinished(final WebView web, final String url) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(web, "view");
                final BrowserActivity activity = (BrowserActivity) this.activity;

                // Marks that a page has been shown. checkNavigation uses this flag to treat later
                // gesture-less main-frame loads as possible redirects.
                activity.pageShown = true;
                activity.updateNavButtons();
                final Uri tmp = (url != null) ? Uri.parse(url) : null;
                // The domain is refreshed again at finish because the final URL can differ from
                // the one seen at page start.
                activity.updateDomain(tmp);
                return;
            default:
                super.onPageFinished(web, url);
        }
    }

    @Override
    public void onPageCommitVisible(final WebView web, final String url) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(web, "view");
                ((BrowserActivity) this.activity).pageShown = true;
                return;
            
            default:
                super.onPageCommitVisible(web, url);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest req) {
        switch (this.mode) {
            case 0:
                // Returning true cancels the WebView load; checkNavigation makes that decision for
                // BrowserActivity.
                return checkNavigation(view, req);
            default:
                final MainActivity mainAct = (MainActivity) this.activity;
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(req, "req");
                final Uri uri = req.getUrl();
                // Main-frame http or https loads to home.example, its subdomains, or with no host
                // stay in this view. Every other main-frame URL, of any scheme, goes to routeUri
                // and is cancelled here. Subframes always load.
                if (req.isForMainFrame()) {
                    if (Intrinsics.areEqual(uri.getScheme(), "http") || Intrinsics.areEqual(uri.getScheme(), "https")) {
                        final String host = uri.getHost();
                        if (host == null || host.equals("home.example") || host.endsWith(".home.example")) {
                            return false;
                        }
                    }
                    mainAct.routeUri(uri);
                    return true;
                } else {
                    return false;
                }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final android.webkit.WebView view, final android.webkit.WebResourceRequest req) {
        switch (this.mode) {       
            case 0:
                try {
                    Intrinsics.checkNotNullParameter(view, "view");
                    Intrinsics.checkNotNullParameter(req, "req");
                    final Uri url = req.getUrl();
                    final String scheme = url.getScheme();
                    // Only http and https requests are filtered; every other scheme loads
                    // untouched.
                    if (scheme != null && (Intrinsics.areEqual(scheme, "http") || Intrinsics.areEqual(scheme, "https"))) {
                        // Give the filter lists a moment to finish loading.
                        UrlFilter.readyLatch.await(3000, TimeUnit.MILLISECONDS);
                        // This callback runs on a WebView background thread. While the latch is
                        // closed, each request can wait up to 3000 ms. The result of the wait is
                        // ignored, so filtering goes ahead either way.
                        final String host = url.getHost();
                        // Any request to an 18+ host gets an empty text/plain body. A main-frame
                        // hit also shows the blocked page through code 2.
                        if (UrlFilter.isAdultHost(host)) {
                            if (req.isForMainFrame()) {
                                final BrowserActivity activity = (BrowserActivity) this.activity;
                                // The blocked page is posted through the handler because this
                                // method runs off the main thread. Code 2 then calls
                                // showAdultBlocked there.
                                final Runnable showAlert = new DelayedNavigation(activity, url, 2);
                                final Handler handler = activity.handler;
                                handler.post(showAlert);
                            }
                            final WebResourceResponse fakeText = new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                            return fakeText;
                        } else if (req.isForMainFrame() || ((String)req.getRequestHeaders().get("Accept")) != null && StringsKt.contains((String)req.getRequestHeaders().get("Accept"), "text/html", false)) {
                            // A match gets the same empty response. Only a main-frame match also
                            // posts code 3 to show the blocked page.
                            if (UrlFilter.isAdultUri(url)) {
                                if (req.isForMainFrame()) {
                                    final BrowserActivity activity = (BrowserActivity) this.activity;
                                    final Runnable showAlert = new DelayedNavigation(activity, url, 3);
                                    final Handler handler = activity.handler;
                                    handler.post(showAlert);
                                }
                                final WebResourceResponse fakeText = new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                                return fakeText;
                            }
                        }
                        final BrowserActivity activity = (BrowserActivity) this.activity;
                        // Only requests that passed both 18+ checks reach this point. With
                        // blockingEnabled false, all of them load normally.
                        if (activity.blockingEnabled) {
                            // With blocking on, hosts in adHosts but not in adultHosts get an
                            // empty body and increment both the activity counter and the persisted
                            // counter. Preferences.INSTANCE guards the shared static increment.
                            if (UrlFilter.isDomainInSet(UrlFilter.adHosts, host) && !UrlFilter.isDomainInSet(UrlFilter.adultHosts, host)) {
                                ((BrowserActivity) this.activity).blockedCount.incrementAndGet();
                                synchronized(Preferences.INSTANCE) {
                                    Preferences.adsBlocked += 1;
                                }

                                final WebResourceResponse fakeText = new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                                return fakeText;
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } catch (Throwable t) {
                    // Any throwable, including an InterruptedException from the wait, is rethrown
                    // without being declared.
                    throw sneakyThrow(t);
                }

            
            default:
                // Other modes do no request filtering.
                return super.shouldInterceptRequest(view, req);
        }
    }

    @Override
    public void doUpdateVisitedHistory(final WebView view, final String url, boolean isReload) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(view, "view");
                final BrowserActivity activity = (BrowserActivity) this.activity;

                // Besides refreshing the buttons and the domain, this stops any page whose URI
                // matches the 18+ rules once it enters history, and shows the blocked page instead.
                activity.updateNavButtons();
                final Uri uri1 = (url != null) ? Uri.parse(url) : null;
                activity.updateDomain(uri1);
                final Uri uri2 = (url != null) ? Uri.parse(url) : null;
                // A null url skips the check. Otherwise the whole URI, not only its host, is
                // tested against the 18+ rules.
                if (uri2 != null && UrlFilter.isAdultUri(uri2)) {
                    view.stopLoading();
                    activity.showAdultBlocked(uri2);
                }
                return;

            
            default:
                super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    /**
     * Decides whether a BrowserActivity navigation is cancelled (true) or loads (false). An http
     * or https main-frame load is cancelled when UrlFilter.isBlocked matches, or when it looks
     * like an unrequested redirect to another site; subframes always load. Every other scheme is
     * cancelled. mailto and tel with a user gesture open an external app, and about, javascript,
     * data and blob are dropped silently. Everything else, including mailto and tel without a
     * gesture, is reported as a blocked app redirect.
     */
    private boolean checkNavigation(final WebView view, final WebResourceRequest req) {
        final BrowserActivity activity = (BrowserActivity) this.activity;
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(req, "req");
        final Uri url = req.getUrl();

        final String scheme = url.getScheme();
        final String schemex;
        if (scheme != null) {
           // Lowercasing with Locale.ROOT lets HTTPS match the https case whatever the device
           // locale. A missing scheme becomes the empty string and takes the default branch.
           schemex = scheme.toLowerCase(Locale.ROOT);
           Intrinsics.checkNotNullExpressionValue(schemex, "toLowerCase(...)");
        } else {
           schemex = "";
        }

        switch (schemex) {
            case "http":
            case "https":
                String str = "";
                if (req.isForMainFrame()) {
                    if (UrlFilter.isBlocked(url)) {
                        final BrowserActivity activity2 = activity;
                        activity2.showAdultBlocked(url);
                        return true;
                    }

                    final View blockedPage = activity.blockedPage;
                    if (blockedPage == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blockedPage");
                        throw null;
                    }
                    // A main-frame load that passes the filter hides any blocked page left over
                    // from an earlier block.
                    blockedPage.setVisibility(8);

                    // This is an exact string match, and clearing lastUrl means only the first
                    // matching load skips the redirect check.
                    if (Intrinsics.areEqual(activity.lastUrl, url.toString())) {
                        activity.lastUrl = null;
                    } else if (!req.isRedirect() && !req.hasGesture() && activity.pageShown) {
                        final String tmp = view.getUrl();
                        if (tmp != null) {
                          str = tmp;
                        }

                        // The current URL, or the empty string when the view has none, is compared
                        // with the target. When UrlFilter.isSameSite reports a different site, the
                        // load is cancelled and reported with a message naming the target host.
                        if (!UrlFilter.isSameSite(url, Uri.parse(str))) {
                            final String hostname = UrlFilter.getHostName(url);
                            final String msg = "Blocked redirect to ".concat(hostname);
                            final BrowserActivity activity2 = activity;
                            final String type = "redirect";
                            activity2.onBlocked(type, url, msg);
                            return true;
                        }
                    }
                }

                // Subframe loads, and main-frame loads that pass these checks, return false and
                // load in the WebView.
                return false;

            default:
                if (req.hasGesture() && (schemex.equals("mailto") || schemex.equals("tel"))) {
                    try {
                        // Only gesture-driven mailto and tel links leave the app; a missing
                        // handler is ignored.
                        activity.startActivity(new Intent("android.intent.action.VIEW", url));
                    } catch (ActivityNotFoundException ignored) {
                        // silently ignored
                    }
                } else if (!schemex.equals("about") && !schemex.equals("javascript") && !schemex.equals("data")
                        && !schemex.equals("blob")) {
                    final BrowserActivity tmp = activity;
                    final String msg = ("Blocked app redirect (" + schemex + ":)");
                    // Example: an intent: URL produces the message Blocked app redirect (intent:).
                    tmp.onBlocked("redirect", url, msg);
                }
                // Every non-http scheme is cancelled in the WebView, whichever branch ran.
                return true;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
