/*
 * Checks or shows a blocked URI for BrowserActivity, with code selecting the step. Code 0 runs off
 * the main thread: it waits for the filter lists and then posts a code 1 instance to the
 * activity's handler. Code 1 either shows the blocked page and updates the domain, or loads the
 * URI in the WebView. Code 2, code 3 and any other value only show the blocked page for a non-null
 * uri.
 */
package app.blocker;

import android.net.Uri;
import android.webkit.WebView;

import com.jalralin.tbcpl.BrowserActivity;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class DelayedNavigation implements Runnable {
    public final BrowserActivity activity;
    public final Uri uri;
    public final int code;

    public DelayedNavigation(BrowserActivity activity, Uri uri, int code) {
        this.activity = activity;
        this.uri = uri;
        this.code = code;
    }

    @Override
    public final void run() {
        try {
            switch (this.code) {
                case 0:
                    // Wait for the filter lists, then continue on the main thread.
                    UrlFilter.readyLatch.await(5000, TimeUnit.MILLISECONDS);
                    // The await result is ignored, so the code 1 step runs even when the latch did
                    // not open within 5000 ms.
                    this.activity.handler.post(new DelayedNavigation(this.activity, this.uri, 1));
                    return;
                case 1:
                    if (UrlFilter.isBlocked(this.uri)) {
                        this.activity.showAdultBlocked(this.uri);
                        this.activity.updateDomain(this.uri);
                    } else {
                        final WebView web = this.activity.webView;
                        if (web == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        web.loadUrl(this.uri.toString());
                    }
                    return;
                case 2:
                    // checkNotNull throws for a null uri before showAdultBlocked is reached.
                    Intrinsics.checkNotNull(this.uri);
                    final BrowserActivity activity = this.activity;
                    activity.showAdultBlocked(this.uri);
                    return;
                default:
                    Intrinsics.checkNotNull(this.uri);
                    final BrowserActivity activity2 = this.activity;
                    activity2.showAdultBlocked(this.uri);
                    return;
            }
        } catch (Throwable t) {
            // An InterruptedException from the wait, or any other throwable, is rethrown unchanged
            // without being declared.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
