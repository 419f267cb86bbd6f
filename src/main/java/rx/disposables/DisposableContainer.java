/*
 * The contract for a holder of Disposable objects, where add, remove and delete each report their
 * outcome as a boolean.
 */
package rx.disposables;

import disposables.Disposable;

public interface DisposableContainer {
   boolean add(Disposable disposable);

   boolean remove(Disposable disposable);

   boolean delete(Disposable disposable);
}
