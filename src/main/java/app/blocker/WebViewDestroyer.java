/*
 * Destroys a WebView when run. Marker 0 stops any load in progress first; any other marker
 * destroys the view directly.
 */
package app.blocker;

import android.webkit.WebView;

public final class WebViewDestroyer implements Runnable {
    public final WebView webView;
    public final int marker;

    public WebViewDestroyer(final WebView webView, final int marker) {
        this.webView = webView;
        this.marker = marker;
    }

    @Override
    public final void run() {
        switch (this.marker) {
            case 0:
                final WebView wv = this.webView; wv.stopLoading(); wv.destroy();
                return;
            default:
                this.webView.destroy();
        }
    }
}
