/*
 * A single shared context with no elements. fold returns the initial value, get finds nothing, and
 * removing a key returns the same instance. Adding a context returns that context unchanged, so
 * this is the identity for plus.
 */
package context;

import java.io.Serializable;

import functions.Folder;

import runtime.NullChecks;

public final class EmptyContext implements Context, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final Object fold(Object initial, Folder operation) {
        return initial;
    }

    @Override
    public final Context minusKey(ContextKey key) {
        NullChecks.checkParameterIsNotNull(key, "key");
        return this;
    }

    @Override
    public final int hashCode() {
        // A constant hash fits this single shared instance.
        return 0;
    }

    @Override
    public final ContextElement get(ContextKey key) {
        NullChecks.checkParameterIsNotNull(key, "key");
        return null;
    }

    @Override
    public final Context plus(Context context) {
        NullChecks.checkParameterIsNotNull(context, "context");
        return context;
    }

    // Deserializing yields the singleton, so identity checks against INSTANCE still hold.
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }
}
