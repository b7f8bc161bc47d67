package startup;

import com.jalralin.tbcpl.BrowserActivity;

/**
 * Shows the requests blocked on WebView's thread in the badge, then runs again a second later.
 */
public final class StartupCheck implements Runnable {
    public final int kind;
    public final BrowserActivity activity;

    public StartupCheck(int kind, BrowserActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.updateBadge();
        this.activity.handler.postDelayed(this, 1000L);
    }
}
