/*
 * Minimal queue: offer adds a value, poll removes one, and clear empties it.
 */
package app.reactive;

public interface SimpleQueue<T> {

  boolean offer(T value);

  boolean isEmpty();

  T poll();

  void clear();
}
