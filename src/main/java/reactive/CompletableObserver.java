/*
 * Callbacks for a source that ends with completion or an error, plus a hook that receives a
 * Disposable.
 */
package reactive;

import disposables.Disposable;

public interface CompletableObserver {

    void onComplete();

    void onError(Throwable e);

    void onSubscribe(Disposable d);
}
