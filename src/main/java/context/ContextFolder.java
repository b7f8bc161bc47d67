/*
 * Holds two fold steps over context elements, chosen by kind. Kind 0 renders the elements as a
 * comma-separated string. Any other kind merges one element into an accumulated context, keeping
 * one element per key and keeping an interceptor outermost.
 */
package context;

import functions.Folder;

import runtime.NullChecks;

public final class ContextFolder implements Folder {

    public final int kind;

    public ContextFolder(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object acc, Object element) {
        switch (this.kind) {
            case 0:
                String str = (String) acc;
                ContextElement contextElement = (ContextElement) element;
                NullChecks.checkParameterIsNotNull(str, "acc");
                NullChecks.checkParameterIsNotNull(contextElement, "element");
                // The first element stands alone and later ones follow ", ": folding A and then B,
                // starting from "", gives "A" and then "A, B".
                return str.length() == 0 ? contextElement.toString() : str + ", " + contextElement;
            default:
                Context context2 = (Context) acc;
                ContextElement contextElement2 = (ContextElement) element;
                Context result = contextElement2;
                NullChecks.checkParameterIsNotNull(context2, "acc");
                NullChecks.checkParameterIsNotNull(result, "element");
                // Removing the element's key from acc means the new element replaces any existing
                // element with the same key; if nothing is left, the element alone is the result.
                Context minusKey = context2.minusKey(contextElement2.getKey());
                EmptyContext empty = EmptyContext.INSTANCE;
                if (minusKey != empty) {
                    InterceptorKey interceptorKey = InterceptorKey.INSTANCE;
                    ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) minusKey.get(interceptorKey);
                    if (continuationInterceptor == null) {
                        result = new CombinedContext(contextElement2, minusKey);
                    } else {
                        Context minusKey2 = minusKey.minusKey(interceptorKey);
                        if (minusKey2 == empty) {
                            result = new CombinedContext(continuationInterceptor, result);
                        } else {
                            result = new CombinedContext(continuationInterceptor, new CombinedContext(contextElement2, minusKey2));
                        }
                    }
                }
                return result;
        }
    }
}
