package runtime;

/**
 * A flag shared by a pop-up WebView's client and its callbacks, set once the first URL is taken.
 */
public final class BooleanHolder {
    public boolean value;
}
