/*
 * One callback object for Completable and Single subscriptions, with behavior picked by kind. It
 * keeps the upstream in its own AtomicReference so dispose can reach it, and it replaces the
 * upstream with DISPOSED after a terminal event. Errors thrown by the callbacks are passed to
 * ErrorHooks after Checks.throwIfFatal.
 */
package app.reactive.observers;

import disposables.Disposable;
import reactive.CompletableObserver;
import reactive.SingleObserver;
import rx.disposables.DisposableHelper;
import functions.Action;
import reactive.Consumer;
import util.Checks;
import hooks.ErrorHooks;
import exceptions.CompositeException;
import errors.ErrorNotHandled;

import java.util.concurrent.atomic.AtomicReference;

public final class DisposableCallback extends AtomicReference implements CompletableObserver, Disposable, Consumer, SingleObserver {
    public final int kind;
    /**
     * Success callback; for kind 0 it also receives errors.
     */
    public final Consumer onNext;
    /**
     * Holds an Action run on completion, or, for nonzero kinds, the Consumer that receives errors.
     */
    public final Object action;

    public DisposableCallback(Consumer onNext, Object action, int kind) {
        super();
        this.kind = kind;
        this.onNext = onNext;
        this.action = action;
    }

    @Override
    public void onComplete() {
        // The field is cast to Action whatever the kind, so completion needs an Action stored
        // here.
        try {
            ((Action) this.action).run();
        } catch (Throwable throwable) {
            Checks.throwIfFatal(throwable);
            ErrorHooks.onError(throwable);
        }
        this.lazySet(DisposableHelper.DISPOSED);
    }

    @Override
    public void accept(Object object) {
        // Used as the error consumer when none was given. The error is wrapped in ErrorNotHandled,
        // and a null error becomes a NullPointerException as the cause.
        Throwable throwable = (Throwable)object;
        ErrorHooks.onError(new ErrorNotHandled(("The exception was not handled due to missing onError handler in the subscribe() method call. Further reading: https://github.com/ReactiveX/RxJava/wiki/Error-Handling | " + throwable), (throwable == null ? new NullPointerException() : throwable)));
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        switch(this.kind) {
            case 0: {
                // Both kinds hand the upstream to DisposableHelper.setOnce, with this reference as
                // the holder.
                DisposableHelper.setOnce(this, disposable);
                return;
            }
            default: {
                DisposableHelper.setOnce(this, disposable);
                return;
            }
        }
    }

    @Override
    public void onSuccess(Object object) {
        // The reference is marked disposed first, so the subscription counts as ended before
        // onNext runs.
        this.lazySet(DisposableHelper.DISPOSED);
        try {
            this.onNext.accept(object);
        }
        catch(Throwable throwable) {
            Checks.throwIfFatal(throwable);
            ErrorHooks.onError(throwable);
        }
    }

    @Override
    public final void dispose() {
        switch(this.kind) {
            case 0: {
                DisposableHelper.dispose(this);
                return;
            }
            default: {
                DisposableHelper.dispose(this);
                return;
            }
        }
    }

    // Kind 0 hands the error to the onNext consumer; other kinds to the consumer held in action
    @Override
    public final void onError(Throwable throwable) {
        switch(this.kind) {
            case 0: {
                try {
                    this.onNext.accept(throwable);
                }
                catch(Throwable consumerError) {
                    Checks.throwIfFatal(consumerError);
                    ErrorHooks.onError(consumerError);
                }
                // Unlike the default branch, kind 0 marks itself disposed only after the consumer
                // returns.
                this.lazySet(DisposableHelper.DISPOSED);
                return;
            }
            default: {
                this.lazySet(DisposableHelper.DISPOSED);
                try {
                    ((Consumer)this.action).accept(throwable);
                }
                catch(Throwable handlerError) {
                    Checks.throwIfFatal(handlerError);
                    // A failing error handler is reported together with the original error in one
                    // CompositeException.
                    ErrorHooks.onError(new CompositeException(throwable, handlerError));
                }
            }
        }
    }
}
