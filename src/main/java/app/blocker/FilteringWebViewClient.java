/*
 * Sends each page the web view starts loading, and each navigation it would follow, to
 * FullscreenChromeClient.openFirstUrl, together with a shared flag holder, the activity and the
 * web view.
 */
package app.blocker;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalralin.tbcpl.MainActivity;

import runtime.BooleanHolder;

public final class FilteringWebViewClient extends WebViewClient {
    public final BooleanHolder handled;
    public final MainActivity activity;
    public final WebView webView;

    public FilteringWebViewClient(BooleanHolder handled, MainActivity activity, WebView webView) {
        this.handled = handled;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final void onPageStarted(WebView view, String str, Bitmap bitmap) {
        FullscreenChromeClient.openFirstUrl(this.handled, this.activity, this.webView, str);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
        FullscreenChromeClient.openFirstUrl(this.handled, this.activity, this.webView, webResourceRequest.getUrl().toString());
        // Returning true stops the web view from loading the URL itself, so openFirstUrl alone
        // decides what happens.
        return true;
    }
}
