/*
 * Base for single-value sources. subscribe rejects a null observer through Checks.requireNonNull,
 * then runs subscribeActual. A NullPointerException escapes unchanged. Any other Throwable goes
 * through Checks.throwIfFatal and is rethrown as the cause of a new NullPointerException.
 */
package reactive;

import util.Checks;

public abstract class AbstractObservable<T> {

    public abstract void subscribeActual(SingleObserver<? super T> observer);

    /**
     * Subscribes the given observer.
     * @param observer the observer to subscribe, not null
     */
    public final void subscribe(SingleObserver<? super T> observer) {
        Checks.requireNonNull(observer, "observer is null");
        try {
            subscribeActual(observer);
        } catch (NullPointerException ex) { // NOPMD
            throw ex;
        } catch (Throwable ex) {
            Checks.throwIfFatal(ex);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(ex);
            throw npe;
        }
    }
}
