/*
 * A disposable that holds another Disposable in an atomic reference. isDisposed passes the
 * currently held value to DisposableHelper, while dispose passes this reference itself.
 */
package rx.disposables;

import disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicDisposable extends AtomicReference<Disposable> implements Disposable {
   public final boolean isDisposed() {
      return DisposableHelper.isDisposed(this.get());
   }

   @Override
   public final void dispose() {
      DisposableHelper.dispose(this);
   }
}
