package sources;

import disposables.CompositeDisposable;
import disposables.Disposable;
import hooks.ErrorHooks;
import reactive.CompletableObserver;
import reactive.Scheduler;
import rx.disposables.AtomicDisposable;
import util.Checks;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A deferred write: nothing runs until subscribe, which calls the callable and then signals
 * completion or the error it threw. Its result value is ignored.
 */
public class AccountSingle {

    public final Callable<?> callable;

    public AccountSingle(Callable<?> callable) {
        this.callable = callable;
    }

    /**
     * For subclasses that signal by other means than a callable.
     */
    protected AccountSingle() {
        this.callable = null;
    }

    /**
     * Completes when all five sources have completed; the first error is passed on and the
     * other sources are disposed. The sources are subscribed in order on the subscribing thread.
     */
    public static AccountSingle zip(AccountSingle first, AccountSingle second, AccountSingle third,
                                    AccountSingle fourth, AccountSingle fifth) {
        return new Zip(new AccountSingle[] {first, second, third, fourth, fifth});
    }

    /**
     * Returns an AccountSingle that subscribes to this one on a worker of the scheduler, so the
     * callable runs there.
     */
    public final AccountSingle withScheduler(Scheduler scheduler) {
        return new SubscribeOn(this, scheduler);
    }

    public final void subscribe(CompletableObserver observer) {
        Checks.requireNonNull(observer, "observer is null");
        try {
            subscribeActual(observer);
        } catch (NullPointerException ex) {
            throw ex;
        } catch (Throwable ex) {
            Checks.throwIfFatal(ex);
            ErrorHooks.onError(ex);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(ex);
            throw npe;
        }
    }

    protected void subscribeActual(CompletableObserver observer) {
        AtomicDisposable disposable = new AtomicDisposable();
        observer.onSubscribe(disposable);
        if (disposable.isDisposed()) {
            return;
        }
        try {
            callable.call();
        } catch (Throwable ex) {
            Checks.throwIfFatal(ex);
            if (!disposable.isDisposed()) {
                observer.onError(ex);
            } else {
                ErrorHooks.onError(ex);
            }
            return;
        }
        if (!disposable.isDisposed()) {
            observer.onComplete();
        }
    }

    public static final class SubscribeOn extends AccountSingle {
        public final AccountSingle source;
        public final Scheduler scheduler;

        public SubscribeOn(AccountSingle source, Scheduler scheduler) {
            this.source = source;
            this.scheduler = scheduler;
        }

        @Override
        protected final void subscribeActual(CompletableObserver observer) {
            scheduler.scheduleDirect(() -> source.subscribe(observer));
        }
    }

    public static final class Zip extends AccountSingle {
        public final AccountSingle[] sources;

        public Zip(AccountSingle[] sources) {
            this.sources = sources;
        }

        @Override
        protected final void subscribeActual(CompletableObserver observer) {
            ZipObserver parent = new ZipObserver(observer, sources.length);
            observer.onSubscribe(parent);
            for (AccountSingle source : sources) {
                if (parent.isDisposed()) {
                    return;
                }
                source.subscribe(parent);
            }
        }
    }

    /**
     * Shared by all zipped sources: counts completions down and lets only the first terminal
     * signal through. Disposing it disposes every source subscribed so far.
     */
    public static final class ZipObserver extends AtomicInteger
            implements CompletableObserver, Disposable {
        public final CompletableObserver downstream;
        public final CompositeDisposable set = new CompositeDisposable(1);
        public final AtomicBoolean done = new AtomicBoolean();

        public ZipObserver(CompletableObserver downstream, int count) {
            super(count);
            this.downstream = downstream;
        }

        @Override
        public final void onSubscribe(Disposable d) {
            set.add(d);
        }

        @Override
        public final void onComplete() {
            if (decrementAndGet() == 0 && done.compareAndSet(false, true)) {
                downstream.onComplete();
            }
        }

        @Override
        public final void onError(Throwable e) {
            if (done.compareAndSet(false, true)) {
                set.dispose();
                downstream.onError(e);
            } else {
                ErrorHooks.onError(e);
            }
        }

        public final boolean isDisposed() {
            return done.get();
        }

        @Override
        public final void dispose() {
            done.set(true);
            set.dispose();
        }
    }
}
