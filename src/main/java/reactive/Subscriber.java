package reactive;

import disposables.Disposable;

/**
 * Same four callbacks as Emitter; AbstractMaybe subscribes this type.
 */
public interface Subscriber<T> {

    void onSubscribe(Disposable p0);

    void onNext(T p0);

    void onError(Throwable p0);

    void onComplete();
}
