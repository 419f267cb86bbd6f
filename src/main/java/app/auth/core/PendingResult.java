package app.auth.core;

/**
 * Base type for a pending {@link Result}.
 */
public abstract class PendingResult<R extends Result> {
    /**
     * The callback receives no result object; completion is the only signal.
     */
    public interface ResultCallback {
        /** Fired when this {@link PendingResult} completes. */
        void onResult();
    }
}
