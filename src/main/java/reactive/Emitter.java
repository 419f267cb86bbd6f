/*
 * Callbacks for subscription, one value, an error or completion; used by Single and Source.
 */
package reactive;

import disposables.Disposable;

public interface Emitter<T> {

    void onSubscribe(Disposable d);

    void onSuccess(T value);

    void onError(Throwable e);

    void onComplete();
}
