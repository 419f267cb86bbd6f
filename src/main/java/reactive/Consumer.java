package reactive;

/**
 * Callback taking one value and returning nothing, so a lambda can implement it.
 */
public interface Consumer<T> {
    /**
     * Consume the given value.
     * @param value the value to consume
     */
    void accept(T value);
}
