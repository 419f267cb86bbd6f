package app.reactive.observers;

import disposables.Disposable;
import util.ExceptionUtil;
import reactive.CompletableObserver;
import reactive.Emitter;
import reactive.SingleObserver;

import java.util.concurrent.CountDownLatch;

// A CountDownLatch based, blocking observer which stores the success value or the error
// and releases the waiting thread on any terminal event.

public final class BlockingObserver<T> extends CountDownLatch implements SingleObserver<T>, CompletableObserver, Emitter<T> {
    public T value;
    public Throwable error;
    public Disposable upstream;
    public volatile boolean disposed;

    /**
     * Each terminal call counts down once.
     */
    public BlockingObserver(int initialCount) {
        super(initialCount);
    }

    @Override
    public final void onComplete() {
        countDown();
    }

    @Override
    public final void onSubscribe(Disposable d) {
        this.upstream = d;
        // Applies a disposal requested before upstream arrived.
        if (this.disposed) {
            d.dispose();
        }
    }

    @Override
    public final void onSuccess(T value) {
        this.value = value;
        countDown();
    }

    public final T blockingGet() {
        // A zero count means a terminal event already arrived, so no wait is needed.
        if (getCount() != 0) {
            try {
                await();
            } catch (InterruptedException e) {
                // On interrupt, upstream is disposed before the interruption is rethrown through
                // ExceptionUtil.
                disposed = true;
                Disposable d = upstream;
                if (d != null) {
                    d.dispose();
                }
                throw ExceptionUtil.wrap(e);
            }
        }

        // value and error are plain fields; the latch makes writes done before countDown visible
        // after await. An error wins, and completion without success returns null.
        Throwable error = this.error;
        if (error != null) {
            throw ExceptionUtil.wrap(error);
        }

        return value;
    }

    @Override
    public final void onError(Throwable throwable) {
        error = throwable;
        countDown();
    }
}
