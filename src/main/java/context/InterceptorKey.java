/*
 * The single shared key that marks the continuation interceptor element.
 */
package context;

public final class InterceptorKey implements ContextKey {
    public static final InterceptorKey INSTANCE = new InterceptorKey();
}
