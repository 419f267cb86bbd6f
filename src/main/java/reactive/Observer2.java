package reactive;

import R.Disposable;

/**
 * Has no onComplete, so only values and an error can be signalled.
 */
public interface Observer2<T> {

    void onSubscribe(Disposable d);

    void onSuccess(T t);

    void onError(Throwable e);

}
