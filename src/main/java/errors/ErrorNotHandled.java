package errors;

/**
 * Wraps an error that reached a subscriber without an error handler.
 */
public final class ErrorNotHandled extends RuntimeException {

    /**
     * Unchecked, so callbacks can throw it without declaring it. The cause is kept.
     */
    public ErrorNotHandled(String message, Throwable cause) {
        super(message, cause);
    }
}
