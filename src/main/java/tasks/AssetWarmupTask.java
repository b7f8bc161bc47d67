/*
 * One runnable type does two jobs, told apart by kind and by what target holds. It uses a
 * BrowserActivity to hide the toast, and an AssetManager to fill UrlFilter's host sets.
 */
package tasks;

import android.content.res.AssetManager;
import android.widget.LinearLayout;

import com.jalralin.tbcpl.BrowserActivity;

import java.util.HashSet;

import app.blocker.UrlFilter;

import runtime.NullChecks;

/**
 * Runnable chosen by kind: 2 hides a BrowserActivity's toast, and 3 loads the host lists from the
 * assets, then opens UrlFilter.readyLatch whether or not they loaded.
 */
public final class AssetWarmupTask implements Runnable {
    public final int kind;
    public final Object target;

    public AssetWarmupTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                LinearLayout toast = ((BrowserActivity) this.target).toastLayout;
                // The toast view is assigned during setup, and reading it earlier throws an
                // uninitialized-property error.
                if (toast == null) NullChecks.throwUninitialized("toast");
                // 8 is View.GONE.
                toast.setVisibility(8);
                return;
            // Every kind other than 2 lands here and casts target, so for those kinds target must
            // be an AssetManager.
            default:
                AssetManager assets = (AssetManager) this.target;
                try {
                    UrlFilter.adHosts = UrlFilter.loadAssetSet(assets, "ad-hosts.txt", 1024);
                    HashSet<String> adultHosts = UrlFilter.loadAssetSet(assets, "adult-hosts.txt", 1024);
                    // One set serves as both blockedDomains and adultHosts, so the two fields
                    // share a single instance.
                    UrlFilter.blockedDomains = adultHosts;
                    UrlFilter.adultHosts = adultHosts;
                } finally {
                    // Counting down in finally releases anyone waiting on readyLatch, such as this
                    // project's tests, even when a load throws.
                    UrlFilter.readyLatch.countDown();
                }
        }
    }
}
