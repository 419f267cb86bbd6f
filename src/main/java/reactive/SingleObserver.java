/*
 * Callbacks for a source that ends in one value or an error.
 */
package reactive;

import disposables.Disposable;

public interface SingleObserver<T> {

    void onSubscribe(Disposable d);

    void onSuccess(T t);

    void onError(Throwable e);

}
