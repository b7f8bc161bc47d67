/*
 * Reports the block stats, then reposts itself on the main handler so it runs again every 60
 * seconds.
 */
package app.blocker;

public final class StatsReporter implements Runnable {
    @Override
    public final void run() {
        BlockStats.reportBlocked();
        BlockStats.mainHandler.postDelayed(this, 60_000L);
    }
}
