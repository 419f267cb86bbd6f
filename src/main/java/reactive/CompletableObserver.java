package reactive;

import disposables.Disposable;

/**
 * Observer with no value callback: it learns only of completion or an error.
 */
public interface CompletableObserver {

    void onComplete();

    void onError(Throwable p0);

    void onSubscribe(Disposable p0);
}
