/*
 * Callbacks for a stream of values that ends in completion or an error.
 */
package reactive;

import disposables.Disposable;

public interface Subscriber<T> {

    void onSubscribe(Disposable d);

    void onNext(T value);

    void onError(Throwable e);

    void onComplete();
}
