package disposables;

import functions.Action;

import util.ExceptionUtil;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds a single Action or Runnable and runs it once when disposed.
 * @param <T> the contained type, an Action or a Runnable
 */
public final class AtomicDisposable<T> extends AtomicReference<T> implements Disposable {

    /**
     * Holds 0 for an Action and any other value for a Runnable. It only selects how runAction
     * casts and invokes the value.
     */
    public final int type;

    /**
     * @param type 0 if the value is an Action, any other value if it is a Runnable
     * @param value the value to run on dispose
     */
    public AtomicDisposable(int type, T value) {
        super(value);
        this.type = type;
    }

    /**
     * Returns true if the contained value has been taken out by a dispose call.
     * @return true if the current state is disposed
     */
    public final boolean isDisposed() {
        // Also true when the instance was constructed with a null value.
        return get() == null;
    }

    /**
     * Clears the contained value and runs it if this container
     * was not disposed before.
     */
    @Override
    public final void dispose() {
        // The plain read skips the atomic swap when already disposed. getAndSet lets only one of
        // several concurrent callers run the value.
        Object o = get();
        if (o != null) {
            o = getAndSet(null);
            if (o != null) {
                runAction((T) o);
            }
        }
    }

    /**
     * Runs the value as an Action for type 0, otherwise as a Runnable.
     * @param o the value to run
     */
    public final void runAction(T o) {
        switch (type) {
            default: {
                Runnable r = (Runnable)o;
                r.run();
                break;
            }
            case 0: {
                Action a = (Action)o;
                try {
                    a.run();
                } catch (Throwable ex) {
                    // Action.run may throw checked exceptions, so they are wrapped. Runnable
                    // failures propagate unchanged.
                    throw ExceptionUtil.wrap(ex);
                }
                break;
            }
        }
    }

    @Override
    public String toString() {
        switch (type) {
            case 1: {
                // Only type 1 gets this format. Every other type, including 0, falls back to
                // AtomicReference's own string.
                return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
            }
            default: {
                return super.toString();
            }
        }
    }
}
