package sources;

import hooks.ErrorHooks;
import reactive.Emitter;
import reactive.Single;
import rx.disposables.AtomicDisposable;
import util.Checks;

import java.util.concurrent.Callable;

/**
 * A deferred query: on subscribe the callable runs, and its value is delivered with onSuccess,
 * a null result with onComplete and a thrown error with onError.
 */
public final class CallableSingle<T> extends Single<T> {

    public final Callable<T> callable;

    public CallableSingle(Callable<T> callable) {
        this.callable = callable;
    }

    @Override
    public final void subscribeActual(Emitter<? super T> subscriber) {
        AtomicDisposable disposable = new AtomicDisposable();
        subscriber.onSubscribe(disposable);
        if (disposable.isDisposed()) {
            return;
        }
        T value;
        try {
            value = callable.call();
        } catch (Throwable ex) {
            Checks.throwIfFatal(ex);
            if (!disposable.isDisposed()) {
                subscriber.onError(ex);
            } else {
                ErrorHooks.onError(ex);
            }
            return;
        }
        if (disposable.isDisposed()) {
            return;
        }
        if (value == null) {
            subscriber.onComplete();
        } else {
            subscriber.onSuccess(value);
        }
    }
}
