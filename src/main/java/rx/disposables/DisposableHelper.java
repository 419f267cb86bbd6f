package rx.disposables;

import disposables.Disposable;
import hooks.ErrorHooks;
import util.Checks;

import java.util.concurrent.atomic.AtomicReference;

/**
 * DISPOSED marks a reference whose resource was disposed; a reference holding it never takes a
 * new resource again.
 */
public enum DisposableHelper implements Disposable {
    DISPOSED;

    /**
     * @return true if next may become the upstream: current is still null. Otherwise next is
     * disposed and the protocol error reported.
     */
    public static boolean validate(Disposable current, Disposable next) {
        if (next == null) {
            ErrorHooks.onError(new NullPointerException("next is null"));
            return false;
        }
        if (current != null) {
            next.dispose();
            ErrorHooks.onError(new IllegalStateException("Disposable already set!"));
            return false;
        }
        return true;
    }

    /**
     * Stores d if the reference is empty. Otherwise d is disposed, and unless the reference was
     * disposed meanwhile, the second set is reported.
     */
    public static boolean setOnce(AtomicReference<Disposable> field, Disposable d) {
        Checks.requireNonNull(d, "d is null");
        if (!field.compareAndSet(null, d)) {
            d.dispose();
            if (field.get() != DISPOSED) {
                ErrorHooks.onError(new IllegalStateException("Disposable already set!"));
            }
            return false;
        }
        return true;
    }

    /**
     * Swaps in DISPOSED and disposes what the reference held, at most once.
     * @return true if this call did the disposing
     */
    public static boolean dispose(AtomicReference<Disposable> field) {
        Disposable current = field.get();
        if (current != DISPOSED) {
            current = field.getAndSet(DISPOSED);
            if (current != DISPOSED) {
                if (current != null) {
                    current.dispose();
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isDisposed(Disposable d) {
        return d == DISPOSED;
    }

    @Override
    public void dispose() {
        // DISPOSED stands for a resource already released
    }
}
