/*
 * Keeps a context as a chain in which each node holds one element on top of the rest. A lookup
 * checks the node's own element before going down the left chain. Removing a key rebuilds only the
 * nodes above the element that goes. Adding hands the work to util.ContextUtilKt.addContext, which
 * folds the other context into this one.
 */
package context;

import functions.Folder;

import runtime.NullChecks;

import util.ContextUtilKt;

/**
 * An element on top of the rest of a context. Folding visits the left part first, so the
 * element is the last one visited.
 */
public final class CombinedContext implements Context {
    public final ContextElement element;
    public final Context left;

    public CombinedContext(ContextElement element, Context left) {
        this.element = element;
        this.left = left;
    }

    @Override
    public final Object fold(Object initial, Folder operation) {
        return operation.apply(this.left.fold(initial, operation), this.element);
    }

    @Override
    public final ContextElement get(ContextKey key) {
        NullChecks.checkParameterIsNotNull(key, "key");
        ContextElement found = this.element.get(key);
        // The search goes down the left chain only when this element has nothing under the key.
        return found != null ? found : this.left.get(key);
    }

    @Override
    public final Context minusKey(ContextKey key) {
        NullChecks.checkParameterIsNotNull(key, "key");
        // When this element holds the key, the whole node shrinks to its left part.
        if (this.element.get(key) != null) {
            return this.left;
        }
        Context newLeft = this.left.minusKey(key);
        // An unchanged left part means the key was absent, and returning this same object lets the
        // parent node's identity check see no change either.
        if (newLeft == this.left) {
            return this;
        }
        // When the removal empties the left part, the element stands alone with no combined node
        // around it.
        return newLeft == EmptyContext.INSTANCE ? this.element : new CombinedContext(this.element, newLeft);
    }

    @Override
    public final Context plus(Context context) {
        return ContextUtilKt.addContext(this, context);
    }

    @Override
    public final String toString() {
        return "[" + this.fold("", new ContextFolder(0)) + "]";
    }
}
