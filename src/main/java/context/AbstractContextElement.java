/*
 * Base for a context element that is also a context holding only itself. fold applies the
 * operation once, to the initial value and this element, and get answers only for the element's
 * own key. Removing keys and combining contexts are handed to ContextUtilKt helpers.
 */
package context;

import functions.Folder;

import runtime.NullChecks;

import util.ContextUtilKt;

public abstract class AbstractContextElement implements ContextElement {
    public final ContextKey key;

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, Folder operation) {
        return operation.apply(initial, this);
    }

    @Override
    public final ContextKey getKey() {
        return this.key;
    }

    @Override
    public Context minusKey(ContextKey key) {
        return ContextUtilKt.removeKey(this, key);
    }

    @Override
    public ContextElement get(ContextKey key) {
        NullChecks.checkParameterIsNotNull(key, "key");
        if (NullChecks.areEqual(getKey(), key)) {
            return this;
        }
        return null;
    }

    @Override
    public final Context plus(Context context) {
        return ContextUtilKt.addContext(this, context);
    }
}
