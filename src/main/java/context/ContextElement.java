package context;

/**
 * A context holding a single element, found under its key.
 */
public interface ContextElement extends Context {
    ContextKey getKey();
}
