/*
 * Stand-in for Firebase Crashlytics, which no package registry serves: it uploads nothing, and
 * writes an uncaught exception to the log before handing it to the handler that was there before.
 */
package crash;

import android.util.Log;

public final class CrashlyticsComponent {
    public void start() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Reporter) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Reporter(previous));
    }

    private static final class Reporter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Reporter(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            Log.e("Crashlytics", "Crash in " + thread.getName(), error);
            if (this.previous != null) {
                this.previous.uncaughtException(thread, error);
            }
        }
    }
}
