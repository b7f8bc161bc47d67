/*
 * Exposes a post method to page JavaScript and forwards each channel name and JSON string to a
 * MessageSink. A null argument from the page throws before the sink is called.
 */
package app.blocker;

import android.webkit.JavascriptInterface;

import kotlin.jvm.internal.Intrinsics;

import callbacks.MessageSink;

public final class JsBridge {
    public final MessageSink sink;

    public JsBridge(final MessageSink sink) {
        this.sink = sink;
    }

    @JavascriptInterface
    public final void post(final String channel, final String json) {
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(json, "json");
        this.sink.onMessage(channel, json);
    }
}
