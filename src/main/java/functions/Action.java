package functions;

/**
 * A callback without arguments or result that may throw checked exceptions.
 */
public interface Action {
    /**
     * Callers such as AtomicDisposable wrap what this throws.
     */
    void run() throws Exception;
}
