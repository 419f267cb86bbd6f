package events;

/**
 * LiveData content that observers act on once, even when the value is delivered again.
 */
public final class EventResult<T> {

    public final T content;

    public boolean handled;

    public EventResult(T content) {
        this.content = content;
    }

    /**
     * Returns the content on the first call and null on every later call.
     */
    public T getContentIfNotHandled() {
        // A null content reads the same as an event that was already handled.
        if (handled) {
            return null;
        }
        handled = true;
        return content;
    }
}
