/*
 * Base for queues whose state sits in the inherited AtomicInteger. offer always throws, because
 * values are stored directly rather than offered.
 */
package app.reactive.observers;

import app.reactive.QueueDisposable;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BasicQueue<T> extends AtomicInteger implements QueueDisposable<T> {

  @Override
  public final boolean offer(T value) {
    throw new UnsupportedOperationException("Should not be called");
  }
}
