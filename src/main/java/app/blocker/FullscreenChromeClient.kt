/*
 * Drives a WebView's chrome callbacks for one of two hosts: the BrowserActivity constructor sets
 * mode 0 and the MainActivity constructor sets mode 1, and every mode-specific branch casts host
 * to match. In mode 0, page progress and title go to the browser's progress bar and title view;
 * mode 1 leaves them to the base class. Full-screen video is placed in the overlay while the
 * activity is forced to landscape with system bars hidden, and hiding undoes these steps using the
 * customView, callback and orientation saved on show. Popup requests get a fresh WebView through
 * the message transport, and a 1.5 second timeout ends it.
 */
package app.blocker

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.jalralin.tbcpl.BrowserActivity
import com.jalralin.tbcpl.MainActivity
import compat.InsetsControllerHelper
import runtime.BooleanHolder

class FullscreenChromeClient : WebChromeClient {

    private val activity: Activity
    private val overlay: android.widget.FrameLayout
    private var host: Activity? = null
    /**
     * 0 or 1 as set by the constructors; any value other than 0 takes the MainActivity branches.
     */
    private var mode: Int = 0
    @JvmField
    var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    /**
     * Orientation in effect before full screen, restored by onHideCustomView.
     */
    private var savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    constructor(browserActivity: BrowserActivity, overlay: android.widget.FrameLayout?) {
        this.activity = browserActivity
        // A null overlay throws here, so the overlay field is never null.
        this.overlay = overlay!!
        this.mode = 0
        this.host = browserActivity
    }

    constructor(mainActivity: MainActivity, overlay: android.widget.FrameLayout) {
        this.activity = mainActivity
        this.overlay = overlay
        this.mode = 1
        this.host = mainActivity
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        when (mode) {
            0 -> {
                val browserActivity = host as BrowserActivity
                browserActivity.progressBar.progress = newProgress
                // The bar shows only while loading is under way: 0 or 100 hides it, while 1 to 99
                // (for example 50) shows it.
                browserActivity.progressBar.visibility = if (newProgress in 1..99) View.VISIBLE else View.GONE
            }
            else -> super.onProgressChanged(view, newProgress)
        }
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        when (mode) {
            // A null title clears the view instead of leaving the previous page's title.
            0 -> (host as BrowserActivity).titleView.text = title ?: ""
            else -> super.onReceivedTitle(view, title)
        }
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // While one custom view is showing, a second request is refused through its own callback,
        // so the first view and the saved orientation stay intact.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        overlay.addView(view, android.widget.FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        overlay.visibility = View.VISIBLE
        // Saved before forcing landscape, so a later hide restores the orientation the user had.
        savedOrientation = activity.requestedOrientation
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        setFullscreen(true)
    }

    override fun onHideCustomView() {
        // A hide without a preceding show does nothing.
        val view = customView ?: return
        overlay.removeView(view)
        overlay.visibility = View.GONE
        customView = null
        activity.requestedOrientation = savedOrientation
        setFullscreen(false)
        // The WebView is told the view is gone only after the overlay, orientation and bars are
        // restored.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    private fun setFullscreen(fullscreen: Boolean) {
        // On Android 11 and later the insets controller is used; if the window has none, the bars
        // are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.insetsController?.let {
                if (fullscreen) {
                    it.hide(WindowInsets.Type.systemBars())
                    InsetsControllerHelper.applyImmersiveBehavior(it)
                } else {
                    it.show(WindowInsets.Type.systemBars())
                }
            }
        } else {
            // Older releases use the flag set: the layout flags keep content drawn behind the
            // bars, and sticky immersive lets a swipe show them briefly without leaving full
            // screen.
            @Suppress("DEPRECATION")
            activity.window.decorView.systemUiVisibility = if (fullscreen) {
                (View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            } else {
                // Clears every flag above at once.
                View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: android.os.Message
    ): Boolean {
        when (mode) {
            0 -> {
                val browserActivity = host as BrowserActivity
                // The gesture flag is passed to the callback, which can treat user-initiated
                // popups differently.
                val popupCallback = PopupUrlCallback(browserActivity, isUserGesture)
                val openPopup = { popupUrl: String -> popupCallback.invoke(Uri.parse(popupUrl)) }
                // Hand the page a throwaway WebView so the popup's first URL can be captured
                val popupWebView = WebView(browserActivity)
                // UrlWebViewClient hands on only the first URL, and the popup's destroy is posted,
                // since it runs inside the popup's own callback.
                val handled = BooleanHolder()
                popupWebView.webViewClient = UrlWebViewClient(handled, popupCallback, browserActivity, popupWebView)
                // Placing the new WebView in the transport and sending the message is what
                // delivers it to the page as the popup window.
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = popupWebView
                resultMsg.sendToTarget()
                // Give up on the popup after 1.5 seconds if no URL was captured
                browserActivity.handler.postDelayed({
                    // The shared flag lets only one path act: if the client already handled a URL,
                    // the timeout does nothing.
                    if (!handled.value) {
                        handled.value = true
                        val popupUrl = popupWebView.url
                        // Fallback for a popup that reached a URL without the client capturing it;
                        // a popup still at about:blank or with no URL is dropped.
                        if (popupUrl != null && popupUrl != "about:blank") openPopup(popupUrl)
                        browserActivity.handler.post { popupWebView.destroy() }
                    }
                }, 1500L)
            }
            else -> {
                val mainActivity = host as MainActivity
                val popupWebView = WebView(mainActivity)
                // FilteringWebViewClient checks both shouldOverrideUrlLoading and onPageStarted,
                // since a load may start without passing through the first.
                val handled = BooleanHolder()
                popupWebView.webViewClient = FilteringWebViewClient(handled, mainActivity, popupWebView)
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = popupWebView
                resultMsg.sendToTarget()
                // Discard the popup after 1.5 seconds if it never loaded a real URL
                mainActivity.handler.postDelayed({
                    if (!handled.value) {
                        handled.value = true
                        // Unlike mode 0, the timeout here routes nothing and only discards the
                        // popup.
                        popupWebView.destroy()
                    }
                }, 1500L)
            }
        }
        // True in both modes tells WebView a window was supplied.
        return true
    }

    companion object {
        // Routes only the first real URL the popup loads, then discards the popup
        @JvmStatic
        fun openFirstUrl(handled: BooleanHolder, mainActivity: MainActivity, popupWebView: WebView, url: String?) {
            // Example: a first call with a page URL routes it and sets the flag; a later call
            // returns here, as does any call with null or about:blank.
            if (handled.value || url == null || url == "about:blank") return
            handled.value = true
            val uri = Uri.parse(url)
            mainActivity.routeUri(uri)
            mainActivity.handler.post { popupWebView.destroy() }
        }
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        // A 1 by 1 bitmap is returned in place of null, so WebView uses it as the video poster
        // instead of its default image.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }
}
