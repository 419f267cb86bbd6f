package internal;

import disposables.Disposable;

/**
 * Handed out where there is nothing that could be disposed.
 */
public enum EmptyDisposable implements Disposable {
    /**
     * One shared constant, and an enum keeps it single.
     */
    INSTANCE;

    @Override
    public void dispose() {
        // nothing is held, so there is nothing to release
    }
}
