package util;

/**
 * Turns any throwable into one that can be thrown without a throws clause.
 */
public final class ExceptionUtil {

    /**
     * An Error is thrown from here, a RuntimeException is returned as it is and any other
     * throwable is returned wrapped in a RuntimeException, for the caller to throw.
     */
    public static RuntimeException wrap(Throwable error) {
        if (error instanceof Error) {
            throw (Error) error;
        }
        if (error instanceof RuntimeException) {
            return (RuntimeException) error;
        }
        return new RuntimeException(error);
    }
}
