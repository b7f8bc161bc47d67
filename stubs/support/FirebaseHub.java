/*
 * Stand-in for the Firebase app registry, which no package registry serves: init registers the
 * default app with its components (here the crash reporter), and container() hands them out.
 */
package support;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import crash.CrashlyticsComponent;

public final class FirebaseHub {
    public static final Object lock = new Object();
    public static final Map<String, FirebaseHub> apps = new HashMap<>();

    private final Map<Class<?>, Object> components = new HashMap<>();

    public static FirebaseHub init(Context context) {
        FirebaseHub app = new FirebaseHub();
        app.components.put(CrashlyticsComponent.class, new CrashlyticsComponent());
        synchronized (lock) {
            apps.put("[DEFAULT]", app);
        }
        return app;
    }

    /** The default app; throws before init. */
    public static FirebaseHub container() {
        synchronized (lock) {
            FirebaseHub app = apps.get("[DEFAULT]");
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized");
            }
            return app;
        }
    }

    public <T> T get(Class<T> type) {
        return type.cast(this.components.get(type));
    }
}
