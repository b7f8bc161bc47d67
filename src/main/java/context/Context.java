/*
 * A keyed set of context elements that can be folded, looked up, reduced by key and combined with
 * another set.
 */
package context;

import functions.Folder;

public interface Context {
    Object fold(Object initial, Folder operation);
    ContextElement get(ContextKey key);
    Context minusKey(ContextKey key);
    Context plus(Context context);
}
