/*
 * Runnable that, when run, parses its stored URL string into a Uri and passes it to the activity's
 * routeUri.
 */
package app.blocker;

import android.net.Uri;

import com.jalralin.tbcpl.MainActivity;

public final class LoadUrlTask implements Runnable {
    public final int variant;
    public final MainActivity activity;
    public final String url;

    public LoadUrlTask(MainActivity activity, String url, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void run() {
        // Both variant values take the same path.
        switch (variant) {
            case 0: {
                // Uri.parse does not validate its input, so a malformed string still yields a Uri
                // that is passed to routeUri.
                Uri parse = Uri.parse(url);
                activity.routeUri(parse);
                return;
            }
            default: {
                Uri parse = Uri.parse(url);
                activity.routeUri(parse);
                return;
            }
        }
    }
}
