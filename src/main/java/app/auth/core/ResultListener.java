package app.auth.core;

/**
 * Listener notified on completion.
 *
 * @param <R> the type of the result
 */
public interface ResultListener<R extends Result> {
    /**
     * Called with no arguments, so the listener must get the result elsewhere.
     */
    void onComplete();
}
