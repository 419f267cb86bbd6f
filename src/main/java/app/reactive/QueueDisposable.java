/*
 * Joins Disposable and SimpleQueue, adding requestFusion, which returns an int mode.
 */
package app.reactive;

import disposables.Disposable;

public interface QueueDisposable<T> extends Disposable, SimpleQueue<T> {

  int requestFusion();
}
