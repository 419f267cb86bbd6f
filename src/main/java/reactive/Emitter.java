package reactive;

import disposables.Disposable;

/**
 * Callback for a source that can deliver values as well as an error or completion.
 */
public interface Emitter<T> {

    void onSubscribe(Disposable p0);

    void onSuccess(T p0);

    void onError(Throwable p0);

    void onComplete();
}
