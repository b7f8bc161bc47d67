package callbacks;

import android.net.Uri;
import android.util.Log;

import com.jalralin.tbcpl.BrowserActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the messages page script posts through JsBridge and acts on them on the activity's
 * handler: "tbcplBlock" reports a blocked item in the toast, "tbcplAdult" shows the blocked page.
 */
public final class MessageSink {
    public final int kind;
    public final BrowserActivity activity;

    public MessageSink(int kind, BrowserActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void onMessage(String channel, String json) {
        this.activity.handler.post(() -> deliver(channel, json));
    }

    private void deliver(String channel, String json) {
        try {
            JSONObject message = new JSONObject(json);
            Uri uri = Uri.parse(message.optString("url"));
            if (channel.equals("tbcplBlock")) {
                this.activity.onBlocked(message.optString("type"), uri, message.optString("message", null));
            } else if (channel.equals("tbcplAdult")) {
                this.activity.showAdultBlocked(uri);
            }
        } catch (JSONException e) {
            Log.w("SafeViewBrowser", "Bad message on " + channel, e);
        }
    }
}
