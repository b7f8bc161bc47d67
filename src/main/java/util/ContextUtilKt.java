package util;

import context.Context;
import context.ContextElement;
import context.ContextFolder;
import context.ContextKey;
import context.EmptyContext;

import runtime.NullChecks;

public final class ContextUtilKt {
    /** Drops the element when it is under key; under another key it stays. */
    public static Context removeKey(ContextElement element, ContextKey key) {
        NullChecks.checkParameterIsNotNull(key, "key");
        return NullChecks.areEqual(element.getKey(), key) ? EmptyContext.INSTANCE : element;
    }

    /** Folds each element of other into context, so an element of other replaces one of the same key. */
    public static Context addContext(Context context, Context other) {
        NullChecks.checkParameterIsNotNull(other, "context");
        return other == EmptyContext.INSTANCE ? context : (Context) other.fold(context, new ContextFolder(1));
    }
}
