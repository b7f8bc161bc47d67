package context;

/**
 * The key an element is found under; one element per key in a context.
 */
public interface ContextKey {
}
