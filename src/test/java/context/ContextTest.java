/*
 * Checks how Context values combine: plus merges elements, get and minusKey look up and drop by
 * key, and EmptyContext leaves the other side unchanged. Two anonymous ContextKey objects serve as
 * distinct keys. Element prints its name, so toString shows the order in which elements are kept.
 * The second test shows that an element under InterceptorKey always ends up last, whichever way it
 * is combined.
 */
package context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ContextTest {
    /**
     * Each anonymous subclass is a separate object, so A and B are different keys.
     */
    static final ContextKey A = new ContextKey() { };
    static final ContextKey B = new ContextKey() { };

    static class Element extends AbstractContextElement {
        final String name;

        Element(ContextKey key, String name) {
            super(key);
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static class Interceptor extends Element implements ContinuationInterceptor {
        Interceptor() {
            super(InterceptorKey.INSTANCE, "i");
        }
    }

    @Test
    public void combinesLooksUpAndDropsByKey() {
        Element a = new Element(A, "a");
        Element b = new Element(B, "b");
        Context ab = a.plus(b);
        assertSame(a, ab.get(A));
        assertSame(b, ab.get(B));
        assertEquals("[a, b]", ab.toString());
        // Dropping one of two keys returns the other element itself rather than a one-element
        // wrapper.
        assertSame(b, ab.minusKey(A));
        assertSame(a, ab.minusKey(B));
        assertSame(EmptyContext.INSTANCE, ab.minusKey(A).minusKey(B));
        // Removing a key that is not present returns the same context instance.
        assertSame(ab, ab.minusKey(InterceptorKey.INSTANCE));
        assertSame(a, a.plus(EmptyContext.INSTANCE));
        assertSame(a, EmptyContext.INSTANCE.plus(a));
        assertNull(a.get(B));

        Element a2 = new Element(A, "a2");
        // Adding an element whose key is already present removes the old one and appends the new
        // one at the end, so b now comes first.
        Context replaced = ab.plus(a2);
        assertSame(a2, replaced.get(A));
        assertEquals("[b, a2]", replaced.toString());
        assertSame(a2, a.plus(a2));
    }

    @Test
    public void interceptorStaysOutermost() {
        Element a = new Element(A, "a");
        Element b = new Element(B, "b");
        Interceptor i = new Interceptor();
        // The interceptor moves to the end whichever side of plus it arrives on and at whatever
        // nesting depth.
        assertEquals("[a, b, i]", a.plus(i).plus(b).toString());
        assertEquals("[a, b, i]", i.plus(a).plus(b).toString());
        assertEquals("[a, b, i]", a.plus(b.plus(i)).toString());
        assertSame(i, a.plus(i).plus(b).get(InterceptorKey.INSTANCE));
        assertEquals("[a, b]", a.plus(i).plus(b).minusKey(InterceptorKey.INSTANCE).toString());
    }
}
