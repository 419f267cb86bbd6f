/*
 * Gives access to an AbstractMaybe source of values of type T.
 */
package app.reactive;

import reactive.AbstractMaybe;

public interface Provider<T> {
  AbstractMaybe<T> getSource();
}
