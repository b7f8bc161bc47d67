package context;

/**
 * An element under InterceptorKey, which plus keeps outermost in a combined context.
 */
public interface ContinuationInterceptor extends ContextElement {
}
