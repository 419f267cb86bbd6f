/*
 * Base for an operator that sits between an upstream and a downstream Subscriber. It hands itself
 * downstream as the disposable and, when the upstream is a QueueDisposable, exposes that queue.
 * Terminal events pass downstream at most once, guarded by done.
 */
package app.reactive.observers;

import app.reactive.QueueDisposable;

import disposables.Disposable;
import hooks.ErrorHooks;
import reactive.Subscriber;
import rx.disposables.DisposableHelper;

public abstract class BaseObserver<T, R> implements Subscriber<T>, QueueDisposable<R> {
  public Disposable upstream;
  public QueueDisposable<T> queue;
  public boolean done;
  public final Subscriber<? super R> downstream;

  public BaseObserver(Subscriber<? super R> actual) {
    this.downstream = actual;
  }

  @Override
  public final void onComplete() {
    if (done) {
      return;
    }

    this.done = true;
    this.downstream.onComplete();
  }

  @Override
  public final void onSubscribe(Disposable d) {
    // Only a subscription accepted by validate is stored and forwarded.
    if (DisposableHelper.validate(this.upstream, d)) {
      this.upstream = d;
      if (d instanceof QueueDisposable) {
        this.queue = (QueueDisposable<T>) d;
      }

      this.downstream.onSubscribe(this);
    }
  }

  @Override
  public final void clear() {
    // clear and isEmpty need queue, which is set only when the upstream was a QueueDisposable.
    queue.clear();
  }

  @Override
  public final void dispose() {
    this.upstream.dispose();
  }

  @Override
  public final boolean offer(R value) {
    throw new UnsupportedOperationException("Should not be called!");
  }

  @Override
  public final boolean isEmpty() {
    return queue.isEmpty();
  }

  @Override
  public final void onError(Throwable error) {
    // An error that arrives after done goes to ErrorHooks instead of the downstream.
    if (done) {
      ErrorHooks.onError(error);
      return;
    }

    done = true;
    downstream.onError(error);
  }
}
