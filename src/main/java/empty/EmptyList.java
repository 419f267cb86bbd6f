package empty;

import internal.EmptyDisposable;
import reactive.CompletableObserver;
import sources.AccountSingle;

/**
 * Stands in for a write that has nothing to do: it completes as soon as it is subscribed.
 */
public final class EmptyList extends AccountSingle {

    public static final EmptyList INSTANCE = new EmptyList();

    @Override
    protected final void subscribeActual(CompletableObserver observer) {
        // onSubscribe comes first, so the observer holds a disposable before it gets the terminal
        // signal.
        observer.onSubscribe(EmptyDisposable.INSTANCE);
        observer.onComplete();
    }
}
